/*
 * Part of the stand-in backend server (see StubServer): web/promotion-srv — marketing. The phone and
 * follow-up logs staff keep on a client are saved and listed back (interaction logs, newest first);
 * a client's last interaction; its transactions by month, summed from its sales orders (OrderSrv);
 * the store's clients (ClientSrv) with their order counts; the goods that can be shared, the staff
 * who shared them and the clients who viewed them; the homepage figures are counted from all of these.
 */
package server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import static server.StubServer.Access.COMPANY;
import static server.Store.num;
import static server.Store.obj;
import static server.Store.text;

final class PromotionSrv {
    static final String P = "web/promotion-srv/v0/";
    /** InteractionActionType: 1 phone, 2 follow-up (contact logs); 3 staff order, 4 client order, 5/6 visits (dynamic). */
    static final int PHONE = 1, FOLLOW = 2, STAFF_ORDER = 3;

    static void register(StubServer s) {
        s.on("GET", P + "promotion/homepage", COMPANY, PromotionSrv::homepage);
        s.on("POST", P + "client/savePhoneLog", COMPANY, r -> saveLog(r, PHONE));
        s.on("POST", P + "client/saveFollowLog", COMPANY, r -> saveLog(r, FOLLOW));
        s.on("GET", P + "client/interactionLogs", COMPANY, PromotionSrv::interactionLogs);
        s.on("POST", P + "client/interactions", COMPANY, PromotionSrv::interactions);
        s.on("GET", P + "client/transactions", COMPANY, PromotionSrv::transactions);
        s.on("GET", P + "company/clients", COMPANY, PromotionSrv::companyClients);
        s.on("POST", P + "goods/list", COMPANY, PromotionSrv::goodsList);
        s.on("GET", P + "goods/staffs", COMPANY, PromotionSrv::staffs);
        s.on("GET", P + "goods/clients", COMPANY, PromotionSrv::clients);
    }

    private static StubServer.ApiError bad(String detail) {
        return new StubServer.ApiError(StubServer.BAD_REQUEST, detail);
    }

    private static String now(Req r) {
        return StubServer.format("yyyy-MM-dd HH:mm:ss", r.server.now());
    }

    private static List<JsonObject> clientsOf(Req r) {
        return r.store.list("client", c -> num(c, "companyId") == r.companyId()
                && !(c.has("deleted") && c.get("deleted").getAsBoolean()));
    }

    private static JsonObject client(Req r, Long id) {
        JsonObject c = id == null ? null : r.store.get("client", id);
        if (c == null || num(c, "companyId") != r.companyId()) throw new StubServer.ApiError(StubServer.NOT_FOUND, "客户不存在");
        return c;
    }

    /** A client's sales orders that were not voided. */
    private static List<JsonObject> orders(Req r, long clientId) {
        return r.store.list("order", o -> num(o, "companyId") == r.companyId() && "sales".equals(text(o, "orderType"))
                && num(o, "clientId") == clientId && !"canceled".equals(text(o, "orderStatus")));
    }

    private static String staffName(Req r) {
        JsonObject a = r.store.get("account", r.accountId());
        return a == null ? "" : text(a, "name");
    }

    private static List<JsonObject> logs(Req r, Long clientId) {
        return r.store.list("interactionLog", l -> num(l, "companyId") == r.companyId()
                && (clientId == null || num(l, "clientId") == clientId));
    }

    /** savePhoneLog {clientId, phoneNumber} / saveFollowLog {clientId, images, remark, tags}. */
    private static Object saveLog(Req r, int type) {
        JsonObject b = r.body();
        JsonObject c = client(r, r.lng("clientId"));
        JsonObject detail;
        if (type == PHONE) {
            String phone = r.str("phoneNumber");
            if (phone == null) phone = text(c, "mobile");
            if (phone == null) throw bad("客户没有手机号");
            detail = obj("phone", obj("name", text(c, "name"), "phoneNumber", phone));
        } else {
            String remark = r.str("remark");
            JsonArray images = b.has("images") && b.get("images").isJsonArray() ? b.getAsJsonArray("images") : new JsonArray();
            if ((remark == null || remark.isEmpty()) && images.size() == 0) throw bad("请输入跟进内容");
            JsonArray tags = new JsonArray();
            if (b.has("tags") && b.get("tags").isJsonArray()) {
                // each id is looked up among the store's tags; any other (the app sends "null" with no tag picked) adds none
                List<JsonObject> storeTags = r.store.ofCompany("tag", r.companyId());
                for (JsonElement t : b.getAsJsonArray("tags")) for (JsonObject tag : storeTags)
                    if (!t.isJsonNull() && t.getAsString().equals(String.valueOf(num(tag, "id")))) tags.add(obj("id", num(tag, "id"), "name", text(tag, "tagName")));
            }
            detail = obj("follow", obj("images", images, "remark", remark, "tags", tags));
        }
        r.store.insert("interactionLog", obj("companyId", r.companyId(), "clientId", num(c, "id"), "actionType", type,
                "actionAt", now(r), "staffId", r.accountId(), "staffName", staffName(r), "detail", detail));
        return obj("result", true);
    }

    /** interactionLogs (InteractionLogsReq {clientId, mode CONTACT (phone, follow-up) / DYNAMIC (orders, visits), lastId, limit}): newest first. */
    private static Object interactionLogs(Req r) {
        Long clientId = r.lng("clientId");
        client(r, clientId);
        String mode = r.str("mode");
        Long lastId = r.lng("lastId");
        long limit = r.lng("limit") == null ? 20 : r.lng("limit");
        List<JsonObject> all = new ArrayList<>();
        for (JsonObject l : logs(r, clientId)) all.add(l);
        // the client's orders are dynamic entries: placed by staff for the client
        for (JsonObject o : orders(r, clientId)) {
            all.add(obj("id", 0, "actionType", STAFF_ORDER, "actionAt", text(o, "createdAt"), "staffName", text(o, "staffName"),
                    "detail", obj("staffOrder", obj("goodsQuantity", String.valueOf(num(o, "goodsKind")), "orderAmount", text(o, "orderAmount"),
                            "orderId", num(o, "id"), "orderNumber", text(o, "orderNumber"), "skuCount", text(o, "totalGoodsNumber")))));
        }
        // newest first; logs made in the same second in the order they were made, the latest first
        all.sort((a, b) -> {
            int c = text(b, "actionAt").compareTo(text(a, "actionAt"));
            return c != 0 ? c : Long.compare(num(b, "id"), num(a, "id"));
        });
        JsonArray out = new JsonArray();
        boolean past = lastId == null;
        for (JsonObject l : all) {
            boolean contact = num(l, "actionType") == PHONE || num(l, "actionType") == FOLLOW;
            if ("DYNAMIC".equals(mode) == contact) continue;
            if (!past) {
                past = num(l, "id") == lastId;
                continue;
            }
            if (out.size() == limit) break;
            out.add(obj("actionAt", text(l, "actionAt"), "actionType", num(l, "actionType"), "detail", l.get("detail"),
                    "staffName", text(l, "staffName"), "logId", num(l, "id")));
        }
        return obj("logs", out);
    }

    /** interactions {clientIds}: each client's last contact (phone or follow-up) and when. */
    private static Object interactions(Req r) {
        JsonObject clients = new JsonObject();
        JsonObject b = r.body();
        if (b.has("clientIds") && b.get("clientIds").isJsonArray()) {
            for (JsonElement e : b.getAsJsonArray("clientIds")) {
                long id = e.getAsLong();
                JsonObject last = null;
                for (JsonObject l : logs(r, id)) last = l;
                clients.add(String.valueOf(id), last == null ? obj() : obj("actionType", num(last, "actionType"), "lastActionAt", text(last, "actionAt")));
            }
        }
        return obj("clients", clients);
    }

    /** transactions {clientId, year}: the year's order count and amount, and each month's with its share of the year. */
    private static Object transactions(Req r) {
        long clientId = num(client(r, r.lng("clientId")), "id");
        String year = r.str("year");
        if (year == null) year = StubServer.format("yyyy", r.server.now());
        BigDecimal[] amount = new BigDecimal[12];
        int[] count = new int[12];
        BigDecimal total = BigDecimal.ZERO;
        int totalCount = 0;
        for (int i = 0; i < 12; i++) amount[i] = BigDecimal.ZERO;
        for (JsonObject o : orders(r, clientId)) {
            String at = text(o, "businessAt") != null ? text(o, "businessAt") : text(o, "createdAt");
            if (at == null || !at.startsWith(year)) continue;
            int m = Integer.parseInt(at.substring(5, 7)) - 1;
            BigDecimal a = new BigDecimal(text(o, "orderAmount"));
            amount[m] = amount[m].add(a);
            count[m]++;
            total = total.add(a);
            totalCount++;
        }
        JsonArray months = new JsonArray();
        for (int i = 0; i < 12; i++) {
            // each month by its first day: the list labels a row by what lies between the date's first and last "-"
            months.add(obj("date", String.format("%s-%02d-01", year, i + 1), "orderAmount", amount[i].stripTrailingZeros().toPlainString(),
                    "orderQuantity", String.valueOf(count[i])));
        }
        return obj("months", months, "year", obj("date", year, "orderAmount", total.stripTrailingZeros().toPlainString(),
                "orderQuantity", String.valueOf(totalCount)));
    }

    private static JsonObject companyClient(Req r, JsonObject c) {
        List<JsonObject> os = orders(r, num(c, "id"));
        String lastOrder = null;
        for (JsonObject o : os) if (lastOrder == null || text(o, "createdAt").compareTo(lastOrder) > 0) lastOrder = text(o, "createdAt");
        return obj("clientId", num(c, "id"), "companyName", text(c, "companyName"), "name", text(c, "name"),
                "mobile", text(c, "mobile"), "lastOrderAt", lastOrder, "orderTimes", os.size(), "onlineOrderTimes", 0,
                "registerDays", ClientSrv.registerDays(r, c));
    }

    /** company/clients {keyword, loginStatus}: the store's clients (none has logged in to the store's mall here). */
    private static Object companyClients(Req r) {
        String kw = r.str("keyword"), status = r.str("loginStatus");
        JsonArray list = new JsonArray();
        List<JsonObject> all = clientsOf(r);
        for (JsonObject c : all) {
            if (kw != null && !(String.valueOf(text(c, "companyName")) + text(c, "name") + text(c, "mobile")).contains(kw)) continue;
            if ("LOGIN_LOGIN".equals(status)) continue;
            list.add(companyClient(r, c));
        }
        return obj("clients", list, "total", obj("clients", all.size(), "logins", 0, "unLogins", all.size()));
    }

    private static List<JsonObject> goodsOnSale(Req r) {
        return r.store.list("goods", g -> num(g, "companyId") == r.companyId() && num(g, "onSale") == 1
                && !(g.has("deleted") && g.get("deleted").getAsBoolean()));
    }

    /** goods/list (ShareGoodsInfoReq): the goods on sale that can be shared, with their share and view counts, by goods id as ShareGoodsInfoResp reads them. */
    private static Object goodsList(Req r) {
        JsonObject goods = new JsonObject();
        for (JsonObject g : goodsOnSale(r)) {
            long shares = r.store.list("goodsShare", s -> num(s, "goodsId") == num(g, "id")).size();
            long views = r.store.list("goodsView", v -> num(v, "goodsId") == num(g, "id")).size();
            goods.add(String.valueOf(num(g, "id")), obj("goodsId", num(g, "id"), "shares", shares, "views", views));
        }
        return obj("goods", goods);
    }

    /** goods/staffs {goodsId}: the store's staff who shared the goods asked for (any goods when none is asked), with how often each shared it, and the goods' views. */
    private static Object staffs(Req r) {
        JsonArray staffs = new JsonArray();
        int total = 0;
        Long goodsId = r.lng("goodsId");
        for (JsonObject m : r.store.list("staff", x -> num(x, "companyId") == r.companyId() && num(x, "status") == 1)) {
            long userId = num(m, "accountId");
            JsonObject a = r.store.get("account", userId);
            List<JsonObject> shares = r.store.list("goodsShare", s -> num(s, "companyId") == r.companyId() && num(s, "staffId") == userId
                    && (goodsId == null || num(s, "goodsId") == goodsId));
            if (goodsId != null && shares.isEmpty()) continue;
            total += shares.size();
            JsonObject role = r.store.get("role", num(m, "roleId"));
            staffs.add(obj("userId", userId, "name", a == null ? "" : text(a, "name"), "roleId", num(m, "roleId"),
                    "roleTitle", role == null ? null : text(role, "title"),
                    "shares", shares.size(), "lastShareAt", shares.isEmpty() ? null : text(shares.get(shares.size() - 1), "at")));
        }
        long views = r.store.list("goodsView", v -> num(v, "companyId") == r.companyId() && (goodsId == null || num(v, "goodsId") == goodsId)).size();
        return obj("staffs", staffs, "summary", obj("total", staffs.size(), "shares", total, "views", views));
    }

    /** goods/clients {goodsId}: the store's clients who viewed the goods asked for (any goods when none is asked), with how often each viewed it and when last. */
    private static Object clients(Req r) {
        JsonArray out = new JsonArray();
        int total = 0;
        Long goodsId = r.lng("goodsId");
        for (JsonObject c : clientsOf(r)) {
            List<JsonObject> views = r.store.list("goodsView", v -> num(v, "companyId") == r.companyId() && num(v, "clientId") == num(c, "id")
                    && (goodsId == null || num(v, "goodsId") == goodsId));
            if (goodsId != null && views.isEmpty()) continue;
            total += views.size();
            out.add(obj("userId", num(c, "id"), "name", text(c, "name"), "clientCompany", text(c, "companyName"), "views", views.size(),
                    "lastViewAt", views.isEmpty() ? null : text(views.get(views.size() - 1), "at")));
        }
        return obj("clients", out, "summary", obj("total", out.size(), "views", total, "shares", 0));
    }

    /** promotion/homepage: the store's client, goods and follow-up figures (goods: the goods shared; client: the phone and follow-up logs). */
    private static Object homepage(Req r) {
        List<JsonObject> clients = clientsOf(r);
        Set<Long> contacted = new HashSet<>(), staff = new HashSet<>();
        List<JsonObject> logs = logs(r, null);
        for (JsonObject l : logs) {
            contacted.add(num(l, "clientId"));
            staff.add(num(l, "staffId"));
        }
        Set<Long> sharing = new HashSet<>(), shared = new HashSet<>();
        List<JsonObject> shares = r.store.list("goodsShare", s -> num(s, "companyId") == r.companyId());
        for (JsonObject s : shares) {
            sharing.add(num(s, "staffId"));
            shared.add(num(s, "goodsId"));
        }
        return obj("company", obj("clients", clients.size(), "logins", 0, "unLogins", clients.size()),
                "goods", obj("goods", shared.size(), "shares", shares.size(), "staffs", sharing.size()),
                "client", obj("total", logs.size(), "clients", contacted.size(), "staffs", staff.size()));
    }
}
