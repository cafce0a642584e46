/*
 * Part of the stand-in backend server (see StubServer): clients and suppliers (web/ucenter-srv
 * v0/client, v0/supplier) and their finances (web/finance-srv v0/client). A client or supplier row
 * keeps what the app posted (its Client bean) in table "client" / "supplier", which OrderSrv reads
 * as the party of sales / purchase orders; clients and suppliers share one id sequence, as the
 * finance service looks a party up by id alone. What a party owes (or is owed) is summed from the
 * oweAmount of its valid orders; a receipt (payment to a supplier) pays its orders oldest first and
 * the rest goes to the party's prepaid balance, which orders may spend. finance-srv speaks cents.
 */
package server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import static server.StubServer.Access.COMPANY;
import static server.StubServer.Access.PUBLIC;
import static server.Store.num;
import static server.Store.obj;
import static server.Store.text;

final class ClientSrv {
    static final String U = "web/ucenter-srv/v0/", F = "web/finance-srv/v0/client/";
    /** Fields the server computes or owns; a posted bean does not overwrite them. */
    private static final Set<String> OWN = Set.of("id", "companyId", "clientId", "userId", "balance", "debt",
            "debtTotal", "debit", "orderTimes", "orderAmount", "lastOrderAt", "lastReceiptAt", "isGuest", "createdAt",
            "newClientId", "oldClientId", "isCheck", "isSelect", "result", "registerDays");

    /** A client (sales orders, receipts) or a supplier (purchase orders, payments). */
    enum Side {
        CLIENT("client", "sales", "clientId", "clients", "客户", "SK"),
        SUPPLIER("supplier", "purchase", "userId", "suppliers", "供应商", "FK");

        final String table, orderType, idKey, listKey, what, prefix;

        Side(String table, String orderType, String idKey, String listKey, String what, String prefix) {
            this.table = table;
            this.orderType = orderType;
            this.idKey = idKey;
            this.listKey = listKey;
            this.what = what;
            this.prefix = prefix;
        }
    }

    static void register(StubServer s) {
        for (Side d : Side.values()) {
            String p = U + d.table + "/";
            s.on("GET", p + d.listKey, COMPANY, r -> list(r, d, false));
            s.on("POST", p + "create", COMPANY, r -> create(r, d));
            s.on("GET", p + "get/{id}", COMPANY, r -> bean(r, d, party(r, d, r.lng("id")), false));
            s.on("GET", p + "detail/{id}", COMPANY, r -> bean(r, d, party(r, d, r.lng("id")), true));
            s.on("POST", p + "batchUpdateStatus", COMPANY, r -> batchStatus(r, d));
        }
        s.on("GET", U + "client/guests", COMPANY, r -> list(r, Side.CLIENT, true));
        s.on("POST", "web/ucenter-srv/v1/client/update/{id}", COMPANY, r -> {
            // the client form closes once the answer's result is 1 (0: the phone is taken)
            JsonObject b = (JsonObject) update(r, Side.CLIENT);
            b.addProperty("result", 1);
            return b;
        });
        s.on("POST", U + "supplier/update/{id}", COMPANY, r -> {
            // the supplier form closes once the answer says the update went through
            JsonObject b = (JsonObject) update(r, Side.SUPPLIER);
            b.addProperty("result", true);
            return b;
        });
        s.on("POST", U + "client/merge", COMPANY, r -> {
            // so does the merge of an approved visitor
            JsonObject b = (JsonObject) merge(r);
            b.addProperty("result", 1);
            return b;
        });

        s.on("GET", F + "clientDetail", COMPANY, ClientSrv::ledgerDetail);
        s.on("GET", F + "balance", COMPANY, ClientSrv::balanceList);
        s.on("GET", F + "debit", COMPANY, r -> debitList(r, Side.CLIENT));
        s.on("GET", F + "suppliersdebit", COMPANY, r -> debitList(r, Side.SUPPLIER));
        s.on("GET", F + "receipt", COMPANY, r -> receiptList(r, Side.CLIENT));
        s.on("GET", F + "payment", COMPANY, r -> receiptList(r, Side.SUPPLIER));
        s.on("GET", F + "trans", COMPANY, r -> transList(r, Side.CLIENT));
        s.on("GET", F + "supplierstrans", COMPANY, r -> transList(r, Side.SUPPLIER));
        s.on("POST", F + "quickReceipt", COMPANY, r -> settle(r, Side.CLIENT, r.lng("paymentUserId"),
                r.lng("receiptAmount"), r.lng("receiptLedgerId"), null, false, false));
        s.on("POST", F + "quickPayment", COMPANY, r -> settle(r, Side.SUPPLIER, r.lng("receiptUserId"),
                r.lng("paymentAmount"), r.lng("paymentLedgerId"), null, false, false));
        s.on("POST", F + "batchReceipt", COMPANY, r -> batch(r, Side.CLIENT));
        s.on("POST", F + "batchPayment", COMPANY, r -> batch(r, Side.SUPPLIER));
        s.on("GET", "web/finance-srv/v1/clientapi/remarkhistory", COMPANY, ClientSrv::remarkHistory);

        s.on("DELETE", U + "client/tag/{tagId}", COMPANY, ClientSrv::deleteClientTag);
        s.on("GET", U + "client/addressList", COMPANY, ClientSrv::addressList);
        s.on("GET", U + "client/addressInfo", COMPANY, r -> addressBean(address(r, r.lng("addressId"))));
        s.on("POST", U + "client/saveAddress", COMPANY, ClientSrv::saveAddress);
        s.on("DELETE", U + "client/deleteAddress", COMPANY, ClientSrv::deleteAddress);
        s.on("POST", F + "newStatement", COMPANY, ClientSrv::statement);
        s.on("POST", "web/print-srv/v0/image/billOrder", COMPANY, r -> PrintSrv.image(r, billOrder(r)));
        s.on("POST", "web/print-srv/v0/print/billOrder", COMPANY, r -> PrintSrv.print(r, String.join("\n", billOrder(r))));
        s.on("POST", "web/pc-srv/v0/User/OrderReconciliation", COMPANY, ClientSrv::reconciliation);
        s.on("POST", "web/imexport-srv/v0/export/orderreconciliation", COMPANY, r -> export(r, false));
        s.on("POST", "web/imexport-srv/v0/export/orderreconciliationdetail", COMPANY, r -> export(r, true));
        s.on("GET", "web/imexport-srv/v0/export/file/{taskId}", PUBLIC, ClientSrv::exportFile);
        s.on("GET", "web/pc-srv/v0/task/list", COMPANY, ClientSrv::taskList);
        s.on("GET", U + "client/offerTypes", COMPANY, ClientSrv::offerTypes);
        s.on("GET", "ws/place/v1/search", COMPANY, ClientSrv::placeSearch);
        s.on("GET", "ws/geocoder/v1", COMPANY, ClientSrv::geocoder);
    }

    // ---- clients and suppliers ----

    private static StubServer.ApiError bad(String detail) {
        return new StubServer.ApiError(StubServer.BAD_REQUEST, detail);
    }

    static JsonObject party(Req r, Side d, Long id) {
        JsonObject p = id == null ? null : r.store.get(d.table, id);
        if (p == null || num(p, "companyId") != r.companyId()) {
            throw new StubServer.ApiError(StubServer.NOT_FOUND, d.what + "不存在");
        }
        return p;
    }

    /** The client or supplier with this id (one id sequence), or null. */
    private static Side sideOf(Req r, long id) {
        for (Side d : Side.values()) {
            JsonObject p = r.store.get(d.table, id);
            if (p != null && num(p, "companyId") == r.companyId()) return d;
        }
        return null;
    }

    /** Copies the posted bean's own fields onto the row; the name must not be blank. */
    private static void apply(Req r, Side d, JsonObject row, JsonObject posted) {
        for (String k : posted.keySet()) {
            if (!OWN.contains(k) && !posted.get(k).isJsonNull()) row.add(k, posted.get(k).deepCopy());
        }
        String name = text(row, "companyName");
        if (name == null || name.trim().isEmpty()) throw bad("请输入" + d.what + "名称");
        String mobile = text(row, "mobile");
        if (mobile != null && !mobile.isEmpty() && r.store.first(d.table, x -> x != row
                && num(x, "companyId") == r.companyId() && mobile.equals(text(x, "mobile"))) != null) {
            throw bad("手机号已被其他" + d.what + "使用");
        }
        row.addProperty(d == Side.CLIENT ? "clientName" : "supplierName", name.trim());
        row.addProperty("phoneNumber", mobile);
        if (row.has("staffId") && !row.has("staffName")) {
            JsonObject a = r.store.get("account", num(row, "staffId"));
            if (a != null) row.addProperty("staffName", text(a, "name"));
        }
    }

    static JsonObject insert(Req r, Side d, JsonObject row) {
        long id = num(r.store.insert("party", obj("table", d.table)), "id");
        row.addProperty("id", id);
        r.store.table(d.table).put(id, row);
        return row;
    }

    private static Object create(Req r, Side d) {
        JsonObject row = obj("companyId", r.companyId(), "status", "T", "isOpen", "T", "balance", "0.00",
                "isGuest", false, "createdAt", now(r, "yyyy-MM-dd HH:mm:ss"));
        apply(r, d, row, r.body());
        return bean(r, d, insert(r, d, row), false);
    }

    private static Object update(Req r, Side d) {
        JsonObject row = party(r, d, r.lng("id"));
        JsonObject keep = row.deepCopy();
        try {
            apply(r, d, row, r.body());
        } catch (StubServer.ApiError e) {
            for (String k : new ArrayList<>(row.keySet())) row.remove(k);
            for (String k : keep.keySet()) row.add(k, keep.get(k));
            throw e;
        }
        // a visitor opens in no form but 审核: saved there, it is approved, a client from now on
        row.addProperty("isGuest", false);
        return bean(r, d, row, false);
    }

    /** A visitor (isGuest) of the store: someone who signed up in its mall, with the name and phone given there; its id. */
    static long visitor(StubServer s, long companyId, String name, String mobile) {
        long id = num(s.store.insert("party", obj("table", Side.CLIENT.table)), "id");
        s.store.table(Side.CLIENT.table).put(id, obj("id", id, "companyId", companyId, "name", name, "mobile", mobile,
                "status", "T", "isOpen", "T", "balance", "0.00", "isGuest", true, "createdAt", StubServer.format("yyyy-MM-dd HH:mm:ss", s.now())));
        return id;
    }

    /**
     * Approving a visitor (newClientId): merged into an existing client (oldClientId), whose
     * fields the posted bean updates, or made an official client by itself.
     */
    private static Object merge(Req r) {
        JsonObject guest = party(r, Side.CLIENT, r.lng("newClientId"));
        if (!guest.get("isGuest").getAsBoolean()) throw bad("该客户已审核");
        Long oldId = r.lng("oldClientId");
        JsonObject target = oldId == null || oldId.equals(r.lng("newClientId")) ? guest : party(r, Side.CLIENT, oldId);
        apply(r, Side.CLIENT, target, r.body());
        target.addProperty("isGuest", false);
        if (target != guest) r.store.table(Side.CLIENT.table).remove(num(guest, "id"));
        return bean(r, Side.CLIENT, target, false);
    }

    private static Object batchStatus(Req r, Side d) {
        String status = r.required("status", "状态");
        if (!"T".equals(status) && !"F".equals(status)) throw bad("状态不正确: " + status);
        JsonElement ids = r.body().get("userIds");
        if (ids == null || !ids.isJsonArray() || ids.getAsJsonArray().size() == 0) throw bad("请选择" + d.what);
        List<JsonObject> rows = new ArrayList<>();
        for (JsonElement e : ids.getAsJsonArray()) rows.add(party(r, d, e.getAsLong()));
        for (JsonObject row : rows) row.addProperty("status", status);
        return obj("result", true);
    }

    /** ClientListInfo: key word, status, tag, staff and creation-day filters; newest first; page/limit. */
    private static Object list(Req r, Side d, boolean guests) {
        String kw = r.str("keyword"), status = r.str("status"), min = r.str("createAtMin"), max = r.str("createAtMax");
        Long tag = r.lng("tagId"), staff = r.lng("staffId");
        List<JsonObject> rows = r.store.list(d.table, x -> num(x, "companyId") == r.companyId()
                && (x.has("isGuest") && x.get("isGuest").getAsBoolean()) == guests
                && (status == null || status.equals(text(x, "status")))
                && (staff == null || num(x, "staffId") == staff)
                && (tag == null || Store.strings(x, "tagIds").contains(String.valueOf(tag)))
                && (min == null || text(x, "createdAt").compareTo(min) >= 0)
                && (max == null || text(x, "createdAt").substring(0, 10).compareTo(max.substring(0, Math.min(10, max.length()))) <= 0)
                && (kw == null || contains(x, kw, "companyName", "name", "mobile", "telephone")));
        List<JsonObject> beans = new ArrayList<>();
        for (JsonObject x : rows) beans.add(bean(r, d, x, true));
        beans.sort(listOrder(r.str("orderBy")).thenComparing(x -> num(x, d.idKey)));
        if (!"asc".equals(r.str("sort"))) java.util.Collections.reverse(beans);
        long total = beans.size(), limit = r.lng("limit") == null ? 20 : r.lng("limit");
        long page = r.lng("page") == null ? 1 : Math.max(1, r.lng("page"));
        JsonArray out = new JsonArray();
        for (long i = (page - 1) * limit; i < Math.min(total, page * limit); i++) out.add(beans.get((int) i));
        return obj(d.listKey, out, "total", total);
    }

    /**
     * ClientListReq.orderBy (the sort popup): name, debit (what is owed), balance, orderTimes,
     * lastOrderAt (last trade); anything else sorts by creation time.
     */
    private static Comparator<JsonObject> listOrder(String orderBy) {
        if ("name".equals(orderBy)) return Comparator.comparing(x -> String.valueOf(text(x, "companyName")));
        if ("debit".equals(orderBy) || "balance".equals(orderBy)) {
            return Comparator.comparing(x -> x.get(orderBy).getAsDouble());
        }
        if ("orderTimes".equals(orderBy)) return Comparator.comparing(x -> Long.parseLong(text(x, "orderTimes")));
        if ("lastOrderAt".equals(orderBy)) return Comparator.comparing(x -> text(x, "lastOrderAt") == null ? "" : text(x, "lastOrderAt"));
        return Comparator.comparing(x -> text(x, "createdAt"));
    }

    private static boolean contains(JsonObject x, String kw, String... keys) {
        for (String k : keys) if (text(x, k) != null && text(x, k).contains(kw)) return true;
        return false;
    }

    /** Days since the party was made (0 on the day it was made), by the server's clock. */
    static long registerDays(Req r, JsonObject row) {
        return java.time.temporal.ChronoUnit.DAYS.between(java.time.LocalDate.parse(text(row, "createdAt").substring(0, 10)),
                java.time.LocalDate.parse(now(r, "yyyy-MM-dd")));
    }

    /** The Client bean of a row; with sums, its orders, what it owes and its balance (yuan). */
    private static JsonObject bean(Req r, Side d, JsonObject row, boolean sums) {
        JsonObject b = row.deepCopy();
        for (String k : new String[]{"id", "companyId", "clientName", "supplierName", "phoneNumber"}) b.remove(k);
        b.addProperty(d.idKey, num(row, "id"));
        if (d == Side.CLIENT) {
            JsonArray tags = new JsonArray();
            for (String id : Store.strings(row, "tagIds")) {
                JsonObject t = r.store.get("tag", (long) Double.parseDouble(id));
                if (t != null) tags.add(obj("tagId", String.valueOf(num(t, "id")), "tagName", text(t, "tagName"), "type", 0));
            }
            b.add("tags", tags);
        }
        BigDecimal balance = dec(row, "balance");
        b.addProperty("balance", balance.doubleValue());
        b.addProperty("registerDays", registerDays(r, row));
        if (row.has("priceTypeId")) {
            JsonObject pt = r.store.get("priceType", num(row, "priceTypeId"));
            if (pt != null) b.addProperty("priceName", text(pt, "priceName"));
        }
        if (row.has("areaCode")) b.add("areaName", Store.json(UcenterSrv.areaNames(num(row, "areaCode"))));
        if (sums) {
            BigDecimal amount = BigDecimal.ZERO, owe = owed(r, d, num(row, "id"));
            String last = null;
            List<JsonObject> orders = orders(r, d, num(row, "id"));
            for (JsonObject o : orders) {
                amount = amount.add(dec(o, "orderAmount"));
                if (last == null || text(o, "createdAt").compareTo(last) > 0) last = text(o, "createdAt");
            }
            b.addProperty("orderTimes", String.valueOf(orders.size()));
            b.addProperty("orderAmount", amount.doubleValue());
            b.addProperty("lastOrderAt", last);
            b.addProperty("debt", owe.doubleValue());
            b.addProperty("debit", owe.doubleValue());
            b.addProperty("debtTotal", owe.subtract(balance).max(BigDecimal.ZERO).doubleValue());
            JsonObject t = lastTrans(r, num(row, "id"));
            if (t != null) b.addProperty("lastReceiptAt", text(t, "createdAt"));
        }
        return b;
    }

    // ---- finances ----

    /** The party's valid (not canceled) orders, oldest first. */
    private static List<JsonObject> orders(Req r, Side d, long partyId) {
        List<JsonObject> out = r.store.list("order", o -> num(o, "companyId") == r.companyId()
                && d.orderType.equals(text(o, "orderType")) && num(o, "clientId") == partyId
                && !"canceled".equals(text(o, "orderStatus")));
        out.sort(Comparator.comparing((JsonObject o) -> text(o, "createdAt")).thenComparing(o -> num(o, "id")));
        return out;
    }

    private static BigDecimal owed(Req r, Side d, long partyId) {
        BigDecimal owe = BigDecimal.ZERO;
        for (JsonObject o : orders(r, d, partyId)) owe = owe.add(dec(o, "oweAmount"));
        return owe;
    }

    private static JsonObject lastTrans(Req r, long partyId) {
        List<JsonObject> ts = trans(r, partyId);
        return ts.isEmpty() ? null : ts.get(ts.size() - 1);
    }

    private static List<JsonObject> trans(Req r, long partyId) {
        return r.store.list("finTrans", t -> num(t, "companyId") == r.companyId() && num(t, "partyId") == partyId);
    }

    /** The party (userId) of a finance list, and the part of the list asked for (offset, limit). */
    private static JsonObject partyOf(Req r) {
        Long id = r.lng("userId");
        Side d = id == null ? null : sideOf(r, id);
        if (d == null) throw new StubServer.ApiError(StubServer.NOT_FOUND, "客户不存在");
        return r.store.get(d.table, id);
    }

    private static JsonArray page(Req r, List<JsonObject> rows) {
        int offset = r.lng("offset") == null ? 0 : r.lng("offset").intValue();
        int limit = r.lng("limit") == null ? 20 : r.lng("limit").intValue();
        JsonArray out = new JsonArray();
        for (int i = offset; i < Math.min(rows.size(), offset + limit); i++) out.add(rows.get(i));
        return out;
    }

    /** In the day range startCreateAt..endCreateAt, when given. */
    private static boolean inRange(Req r, String createdAt) {
        String a = r.str("startCreateAt"), b = r.str("endCreateAt");
        String day = createdAt.substring(0, 10);
        return (a == null || day.compareTo(a.substring(0, Math.min(10, a.length()))) >= 0)
                && (b == null || day.compareTo(b.substring(0, Math.min(10, b.length()))) <= 0);
    }

    /** LedgerClientDetail: balance and what is owed (cents), last receipt (a settlement or a payment on one of its orders). */
    private static Object ledgerDetail(Req r) {
        JsonObject p = partyOf(r);
        Side d = sideOf(r, num(p, "id"));
        JsonObject t = lastTrans(r, num(p, "id"));
        String last = t == null ? null : text(t, "createdAt");
        for (JsonObject l : orderPayments(r, p)) {
            if (last == null || text(l, "when").compareTo(last) > 0) last = text(l, "when");
        }
        return obj("userId", num(p, "id"), "companyId", r.companyId(), "balance", fen(dec(p, "balance")),
                "debit", fen(owed(r, d, num(p, "id"))), "lastReceiptTime", last,
                "isCustom", false, "status", text(p, "status"));
    }

    /**
     * BalanceListInfo: each change of the balance in the range (cents), newest first: what settlements and payments on
     * orders spent from it (fromBalance) and put on it (toBalance); the totals add up the rows' increases and decreases.
     */
    private static Object balanceList(Req r) {
        JsonObject p = partyOf(r);
        List<JsonObject> rows = new ArrayList<>();
        for (JsonObject l : r.store.list("orderLog", x -> x.has("fromBalance") && inRange(r, text(x, "when")))) {
            JsonObject o = r.store.get("order", num(l, "orderId"));
            if (num(o, "clientId") != num(p, "id")) continue;
            String no = l.has("tradeNo") ? text(l, "tradeNo") : text(o, "orderNumber");
            balanceRow(rows, num(l, "id"), -fen(dec(l, "fromBalance")), null, null, text(l, "when"), no);
            balanceRow(rows, num(l, "id"), fen(dec(l, "toBalance")), null, null, text(l, "when"), no);
        }
        for (JsonObject t : trans(r, num(p, "id"))) {
            if (!inRange(r, text(t, "createdAt"))) continue;
            long spent = 0;
            for (JsonElement e : OrderSrv.arr(t, "paid")) spent += num(e.getAsJsonObject(), "fromBalance");
            balanceRow(rows, num(t, "id"), -spent, num(t, "balanceAfter") - num(t, "toBalance"), text(t, "comment"), text(t, "createdAt"), text(t, "tradeNo"));
            balanceRow(rows, num(t, "id"), num(t, "toBalance"), num(t, "balanceAfter"), text(t, "comment"), text(t, "createdAt"), text(t, "tradeNo"));
        }
        rows.sort(Comparator.comparing((JsonObject x) -> text(x, "createdAt")));
        java.util.Collections.reverse(rows);
        long in = 0, out = 0;
        for (JsonObject x : rows) {
            if (num(x, "amount") > 0) in += num(x, "amount");
            else out += num(x, "amount");
        }
        return obj("count", rows.size(), "totalReceipt", in, "totalConsume", out, "data", page(r, rows));
    }

    /** A row of 余额明细: a change of the balance by cents (none when 0), and the balance after it where known. */
    private static void balanceRow(List<JsonObject> rows, long id, long cents, Long after, String comment, String at, String tradeNo) {
        if (cents == 0) return;
        rows.add(obj("balanceId", id, "amount", String.valueOf(cents), "balanceAmount", after == null ? null : String.valueOf(after),
                "comment", comment, "createdAt", at, "updatedAt", at, "tradeNo", tradeNo));
    }

    /** DebitListInfo: the orders still owed, oldest first (cents). */
    private static Object debitList(Req r, Side d) {
        JsonObject p = partyOf(r);
        List<JsonObject> rows = new ArrayList<>();
        long owe = 0, amount = 0;
        for (JsonObject o : orders(r, d, num(p, "id"))) {
            if (dec(o, "oweAmount").signum() <= 0 || !inRange(r, text(o, "createdAt"))) continue;
            owe += fen(dec(o, "oweAmount"));
            amount += fen(dec(o, "orderAmount"));
            rows.add(obj("debitId", num(o, "id"), "orderId", num(o, "id"), "orderNo", text(o, "orderNumber"),
                    "orderAmount", fen(dec(o, "orderAmount")), "debitAmount", fen(dec(o, "oweAmount")),
                    "receiptAmount", fen(dec(o, "paidAmount")), "createdAt", text(o, "createdAt"),
                    "updatedAt", lastPaidAt(r, o), "comment", text(o, "remark"), "debitType", 1));
        }
        return obj("count", rows.size(), "data", page(r, rows), "totalDebitAmount", owe, "totalOrderAmount", amount,
                "clientBalance", fen(dec(p, "balance")), "totalBalance", fen(dec(p, "balance")));
    }

    /** When the debt of an order last changed: its last settlement's time, else when it was made. */
    private static String lastPaidAt(Req r, JsonObject o) {
        String at = text(o, "createdAt");
        for (JsonObject t : trans(r, num(o, "clientId"))) {
            for (JsonElement e : OrderSrv.arr(t, "paid")) {
                if (num(e.getAsJsonObject(), "orderId") == num(o, "id") && text(t, "createdAt").compareTo(at) > 0) at = text(t, "createdAt");
            }
        }
        return at;
    }

    /** ReceiptListInfo: receipts from a client / payments to a supplier (settlements and what was paid on its orders, each numbered), newest first (cents). */
    private static Object receiptList(Req r, Side d) {
        JsonObject p = partyOf(r);
        List<JsonObject> rows = new ArrayList<>();
        long total = 0;
        for (JsonObject t : trans(r, num(p, "id"))) {
            if (!inRange(r, text(t, "createdAt"))) continue;
            total += num(t, "amount");
            rows.add(0, obj("transId", num(t, "id"), "tradeNo", text(t, "tradeNo"), "totalAmount", num(t, "amount"),
                    "createdAt", text(t, "createdAt"), "updatedAt", text(t, "createdAt"), "comment", text(t, "comment"), "staffName", text(t, "staffName"),
                    "orderNo", text(t, "orderNos"), d == Side.CLIENT ? "receiptLedgerId" : "paymentLedgerId",
                    num(t, "ledgerId"), "tradeType", 1));
        }
        for (JsonObject l : orderPayments(r, p)) {
            JsonObject o = r.store.get("order", num(l, "orderId"));
            long cents = SalesSrv.moneyCents(l);
            total += cents;
            rows.add(obj("tradeNo", text(l, "tradeNo"), "totalAmount", cents, "createdAt", text(l, "when"), "updatedAt", text(l, "when"),
                    "staffName", text(l, "who"), "orderNo", text(o, "orderNumber")));
        }
        rows.sort(Comparator.comparing((JsonObject x) -> text(x, "createdAt") + text(x, "tradeNo")).reversed());
        return obj("count", rows.size(), "data", page(r, rows), "totalAmount", total);
    }

    /** The payments on the party's orders in the range (all of them where the request gives none): its orders' log entries that carry a payment number. */
    private static List<JsonObject> orderPayments(Req r, JsonObject p) {
        return r.store.list("orderLog", x -> x.has("tradeNo") && inRange(r, text(x, "when"))
                && num(r.store.get("order", num(x, "orderId")), "clientId") == num(p, "id"));
    }

    /** TransListInfo: the settlements and the payments on the party's orders (as receiptList has them) in the range, newest first, and what was owed before and after (cents). */
    private static Object transList(Req r, Side d) {
        JsonObject p = partyOf(r);
        List<JsonObject> rows = new ArrayList<>();
        String name = text(p, "companyName");
        for (JsonObject t : trans(r, num(p, "id"))) {
            if (!inRange(r, text(t, "createdAt"))) continue;
            String ledger = text(t, "ledgerName");
            rows.add(0, obj("orderNo", text(t, "orderNos"), "totalAmount", num(t, "amount"), "comment", text(t, "comment"),
                    "createdAt", text(t, "createdAt"), "updatedAt", text(t, "createdAt"), d == Side.CLIENT ? "receiptNo" : "paymentNo", text(t, "tradeNo"),
                    "receiptName", d == Side.CLIENT ? ledger : name, "paymentName", d == Side.CLIENT ? name : ledger,
                    d == Side.CLIENT ? "receiptLedgerId" : "paymentLedgerId", num(t, "ledgerId")));
        }
        for (JsonObject l : orderPayments(r, p)) {
            JsonObject o = r.store.get("order", num(l, "orderId"));
            String ledger = text(l, "ledgerName");
            rows.add(obj("orderNo", text(o, "orderNumber"), "totalAmount", SalesSrv.moneyCents(l), "createdAt", text(l, "when"),
                    "updatedAt", text(l, "when"), d == Side.CLIENT ? "receiptNo" : "paymentNo", text(l, "tradeNo"),
                    "receiptName", d == Side.CLIENT ? ledger : name, "paymentName", d == Side.CLIENT ? name : ledger));
        }
        rows.sort(Comparator.comparing((JsonObject x) -> text(x, "createdAt") + text(x, d == Side.CLIENT ? "receiptNo" : "paymentNo")).reversed());
        String a = r.str("startCreateAt"), b = r.str("endCreateAt");
        return obj("count", rows.size(), "data", page(r, rows), "startTotalAmount", owedAt(r, d, num(p, "id"), a == null ? "" : a, 0),
                "endTotalAmount", owedAt(r, d, num(p, "id"), b == null ? "9999" : b, 1));
    }

    /** What the party owed (cents) as the day (yyyy-MM-dd...) began (end 0) or ended (end 1): its orders made by then, less what settlements and receipts on the orders themselves (their logs' onOrder) paid on them by then. */
    private static long owedAt(Req r, Side d, long partyId, String day, int end) {
        day = day.substring(0, Math.min(10, day.length()));
        long owe = 0;
        Set<Long> made = new HashSet<>();
        for (JsonObject o : orders(r, d, partyId)) {
            if (!byThen(text(o, "createdAt"), day, end)) continue;
            made.add(num(o, "id"));
            owe += fen(dec(o, "oweAmount"));
        }
        for (JsonObject t : trans(r, partyId)) {
            if (byThen(text(t, "createdAt"), day, end)) continue;
            for (JsonElement e : OrderSrv.arr(t, "paid")) {
                if (made.contains(num(e.getAsJsonObject(), "orderId"))) owe += num(e.getAsJsonObject(), "cash") + num(e.getAsJsonObject(), "fromBalance");
            }
        }
        for (JsonObject l : r.store.list("orderLog", x -> made.contains(num(x, "orderId")) && x.has("onOrder"))) {
            if (!byThen(text(l, "when"), day, end)) owe += fen(dec(l, "onOrder"));
        }
        return owe;
    }

    /** Whether a time (yyyy-MM-dd...) falls before the day began (end 0) or by its end (end 1). */
    private static boolean byThen(String when, String day, int end) {
        return when.substring(0, 10).compareTo(day) < end;
    }

    /** batchReceipt / batchPayment: the chosen orders (or all, by time), optionally from the balance. */
    private static Object batch(Req r, Side d) {
        JsonObject b = r.body();
        List<Long> ids = new ArrayList<>();
        JsonElement e = b.get("debitId");
        if (e != null && e.isJsonArray()) for (JsonElement x : e.getAsJsonArray()) ids.add(x.getAsLong());
        Long type = r.lng("receiptType");
        String amount = r.str("receiptAmount");
        boolean useBalance = Long.valueOf(1L).equals(r.lng("useBalance"));
        if ((type == null || type == 1) && ids.isEmpty()) throw bad("请选择要核销的订单");
        return settle(r, d, r.lng("clientId"), amount == null ? 0L : new BigDecimal(amount).longValue(), r.lng("ledgerId"),
                type == null || type == 1 ? ids : null, type != null && type == 3, useBalance);
    }

    /**
     * One receipt (client) or payment (supplier) of cents: pays the party's owed orders (only the
     * listed ones when ids is given; newest first when desc) and, with useBalance, draws on the
     * balance for them too; what is left of the money goes to the balance.
     */
    private static Object settle(Req r, Side d, Long partyId, Long cents, Long ledgerId, List<Long> ids,
                                 boolean desc, boolean useBalance) {
        JsonObject p = party(r, d, partyId);
        if (PaySrv.scanCode(r)) return PaySrv.unpaid(obj("result", false, "receiptStatus", false));
        // a negative quick receipt (QuickReceiptReturnActivity's return) is money paid back to the client: off its balance
        if (cents == null || cents < 0 && (ids != null || useBalance)) throw bad("请输入金额");
        BigDecimal money = BigDecimal.valueOf(cents).movePointLeft(2), fromBalance = BigDecimal.ZERO;
        BigDecimal balance = dec(p, "balance");
        if (cents == 0 && !(useBalance && balance.signum() > 0)) throw bad("金额必须大于0");
        JsonObject ledger = ledgerId == null ? null : r.store.get("ledger", ledgerId);
        if (ledgerId != null && (ledger == null || num(ledger, "companyId") != r.companyId())) {
            throw new StubServer.ApiError(StubServer.NOT_FOUND, "账户不存在");
        }
        List<JsonObject> owed = new ArrayList<>();
        for (JsonObject o : orders(r, d, num(p, "id"))) {
            if (cents >= 0 && dec(o, "oweAmount").signum() > 0 && (ids == null || ids.contains(num(o, "id")))) owed.add(o);
        }
        if (ids != null && owed.size() != ids.size()) throw bad("所选订单不存在或已结清");
        if (desc) java.util.Collections.reverse(owed);
        BigDecimal left = money;
        List<String> numbers = new ArrayList<>();
        JsonArray allocated = new JsonArray();
        for (JsonObject o : owed) {
            BigDecimal owe = dec(o, "oweAmount");
            BigDecimal use = useBalance ? owe.min(balance.subtract(fromBalance)) : BigDecimal.ZERO;
            fromBalance = fromBalance.add(use);
            BigDecimal pay = owe.subtract(use).min(left);
            left = left.subtract(pay);
            if (use.add(pay).signum() == 0) continue;
            BigDecimal paid = dec(o, "paidAmount").add(use).add(pay);
            o.addProperty("paidAmount", money(paid));
            o.addProperty("oweAmount", money(dec(o, "orderAmount").subtract(paid)));
            o.addProperty("payStatus", paid.compareTo(dec(o, "orderAmount")) >= 0 ? "paid" : "owe");
            numbers.add(text(o, "orderNumber"));
            allocated.add(obj("orderId", num(o, "id"), "cash", fen(pay), "fromBalance", fen(use)));
        }
        if (ids != null && left.signum() > 0) throw bad("金额不能大于所选订单的欠款");
        balance = balance.subtract(fromBalance).add(left);
        p.addProperty("balance", money(balance));
        JsonObject account = r.store.get("account", r.accountId());
        JsonObject t = r.store.insert("finTrans", obj("companyId", r.companyId(), "partyId", num(p, "id"),
                "amount", cents, "toBalance", fen(left), "balanceAfter", fen(balance),
                "tradeNo", tradeNo(r, d), "orderNos", String.join(",", numbers),
                "ledgerId", ledgerId, "ledgerName", ledger == null ? null : text(ledger, "ledgerName"),
                "comment", r.str("comment"), "staffName", account == null ? null : text(account, "name"),
                "createdAt", now(r, "yyyy-MM-dd HH:mm:ss"), "paid", allocated,
                "lastOrderId", r.store.table("order").keySet().stream().mapToLong(Long::longValue).max().orElse(0)));
        return obj("result", true, "receiptStatus", true, "realPayStatus", "SUCCESS", "receiptNo", text(t, "tradeNo"),
                "transId", num(t, "id"), "accountingId", num(t, "id"));
    }

    /**
     * clientapi/remarkhistory (RemarkHistoryMessages): the last ten distinct comments written on payments to suppliers
     * (付款并核销 asks, with no type), newest first.
     */
    private static Object remarkHistory(Req r) {
        return obj("messages", PurchaseSrv.recent(r.store.list("finTrans", t -> num(t, "companyId") == r.companyId()
                && sideOf(r, num(t, "partyId")) == Side.SUPPLIER), "comment"));
    }

    /** The day's next receipt (SK) / payment (FK) number, after those of the settlements and of the payments on orders. */
    static String tradeNo(Req r, Side d) {
        String day = d.prefix + now(r, "yyyyMMdd");
        return String.format("%s%04d", day, 1 + r.store.list("finTrans", t -> num(t, "companyId") == r.companyId()
                && text(t, "tradeNo").startsWith(day)).size() + r.store.list("orderLog", x -> x.has("tradeNo")
                && text(x, "tradeNo").startsWith(day) && num(r.store.get("order", num(x, "orderId")), "companyId") == r.companyId()).size());
    }

    // ---- client tags and addresses (web/ucenter-srv v0/client) ----

    /** Deletes a client tag (tag-srv kind "client", TagType 2) and takes it off the clients too. */
    private static Object deleteClientTag(Req r) {
        Long id = r.lng("tagId");
        JsonObject t = id == null ? null : r.store.get("tag", id);
        if (t == null || num(t, "companyId") != r.companyId() || num(t, "type") != 2) {
            throw new StubServer.ApiError(StubServer.NOT_FOUND, "标签不存在");
        }
        r.store.table("tag").remove(id);
        for (JsonObject c : r.store.ofCompany(Side.CLIENT.table, r.companyId())) {
            JsonArray keep = new JsonArray();
            for (String x : Store.strings(c, "tagIds")) if ((long) Double.parseDouble(x) != id) keep.add(Integer.parseInt(x.replaceAll("\\.0$", "")));
            if (c.has("tagIds")) c.add("tagIds", keep);
            c.remove("tags");
        }
        return obj("tagId", String.valueOf(id), "tagName", text(t, "tagName"), "type", 0);
    }

    /** A delivery address of one of the store's clients. */
    private static JsonObject address(Req r, Long addressId) {
        JsonObject a = addressId == null ? null : r.store.get("clientAddress", addressId);
        if (a == null || num(a, "companyId") != r.companyId()
                || (r.lng("userId") != null && num(a, "userId") != r.lng("userId"))) {
            throw new StubServer.ApiError(StubServer.NOT_FOUND, "地址不存在");
        }
        return a;
    }

    private static JsonObject addressBean(JsonObject a) {
        JsonObject b = a.deepCopy();
        b.remove("id");
        b.remove("companyId");
        b.addProperty("addressId", num(a, "id"));
        if (a.has("areaCode")) b.add("areaName", Store.json(UcenterSrv.areaNames(num(a, "areaCode"))));
        return b;
    }

    private static List<JsonObject> addresses(Req r, long userId) {
        return r.store.list("clientAddress", a -> num(a, "companyId") == r.companyId() && num(a, "userId") == userId);
    }

    /** GetAddressListResult: the default address first, then newest first. */
    private static Object addressList(Req r) {
        JsonObject c = party(r, Side.CLIENT, r.lng("userId"));
        List<JsonObject> rows = addresses(r, num(c, "id"));
        java.util.Collections.reverse(rows);
        rows.sort(Comparator.comparing((JsonObject a) -> !a.get("isDefault").getAsBoolean()));
        JsonArray out = new JsonArray();
        for (JsonObject a : rows) out.add(addressBean(a));
        return obj("addresses", out);
    }

    /**
     * Address (with addressId: an edit, else a new one). Receiver, phone and address are needed;
     * one default per client: the first address is the default, a new default takes the mark off
     * the others.
     */
    private static Object saveAddress(Req r) {
        JsonObject b = r.body();
        JsonObject c = party(r, Side.CLIENT, r.lng("userId"));
        long userId = num(c, "id");
        JsonObject a = r.lng("addressId") == null ? null : address(r, r.lng("addressId"));
        r.required("name", "收货人");
        r.required("mobile", "收货人手机号");
        r.required("address", "详细地址");
        List<JsonObject> all = addresses(r, userId);
        JsonObject row = a != null ? a : obj("companyId", r.companyId(), "userId", userId);
        for (String k : b.keySet()) {
            if (!k.equals("addressId") && !k.equals("userId") && !k.equals("companyId") && !b.get(k).isJsonNull()) {
                row.add(k, b.get(k).deepCopy());
            }
        }
        boolean isDefault = all.isEmpty() || all.size() == 1 && a != null
                || b.has("isDefault") && !b.get("isDefault").isJsonNull() && b.get("isDefault").getAsBoolean();
        if (isDefault) for (JsonObject o : all) o.addProperty("isDefault", false);
        row.addProperty("isDefault", isDefault || a != null && a.get("isDefault").getAsBoolean() && !b.has("isDefault"));
        if (a == null) r.store.insert("clientAddress", row);
        return addressBean(row);
    }

    /** Deletes an address; when it was the default, the newest one left becomes the default. */
    private static Object deleteAddress(Req r) {
        JsonObject a = address(r, r.lng("addressId"));
        r.store.table("clientAddress").remove(num(a, "id"));
        List<JsonObject> left = addresses(r, num(a, "userId"));
        if (a.get("isDefault").getAsBoolean() && !left.isEmpty()) left.get(left.size() - 1).addProperty("isDefault", true);
        return obj("result", true);
    }

    /** PriceTypeListInfo: the store's price types, which a client can be quoted at. */
    private static Object offerTypes(Req r) {
        JsonArray prices = new JsonArray();
        for (JsonObject p : GoodsSrv.priceTypes(r)) {
            prices.add(obj("priceTypeId", num(p, "id"), "priceName", text(p, "priceName"), "isDefault", p.get("isDefault"),
                    "enabled", p.get("enabled")));
        }
        return obj("prices", prices, "totalCount", prices.size());
    }

    // ---- address search (the app's place search and reverse geocoding, on the addresses held here) ----

    /**
     * The store's own address, its clients' addresses and delivery addresses as places (Poi): title, address, area
     * (areaName province/city/district, areaCode) and location; one place per address and point.
     */
    private static List<JsonObject> places(Req r) {
        List<JsonObject> out = new ArrayList<>();
        Set<String> seen = new java.util.HashSet<>();
        JsonObject store = UcenterSrv.companyBean(r.server, r.store.get("company", r.companyId()));
        List<JsonObject> rows = r.store.ofCompany(Side.CLIENT.table, r.companyId());
        rows.add(0, store);
        rows.addAll(r.store.ofCompany("clientAddress", r.companyId()));
        for (JsonObject a : rows) {
            String address = text(a, "address");
            if (address == null || address.trim().isEmpty() || !seen.add(address + "@" + text(a, "lat") + "," + text(a, "lng"))) continue;
            JsonObject ad = obj("adcode", text(a, "areaCode"));
            JsonArray area = a.has("areaName") && a.get("areaName").isJsonArray() ? a.getAsJsonArray("areaName") : new JsonArray();
            String[] levels = {"province", "city", "district"};
            for (int i = 0; i < levels.length && i < area.size(); i++) ad.addProperty(levels[i], area.get(i).getAsString());
            JsonObject p = obj("id", "place-" + out.size(), "title", text(a, a.has("companyName") ? "companyName" : "name"),
                    "address", address, "category", a == store ? "门店" : a.has("companyName") ? "客户" : "收货地址");
            p.add("ad_info", ad);
            if (a.has("lat") && a.has("lng")) p.add("location", obj("lat", dec(a, "lat"), "lng", dec(a, "lng")));
            out.add(p);
        }
        return out;
    }

    /** Metres between a place and a point (haversine); places without a location are infinitely far. */
    private static double distance(JsonObject place, double lat, double lng) {
        if (!place.has("location")) return Double.POSITIVE_INFINITY;
        double la = Math.toRadians(dec(place.getAsJsonObject("location"), "lat").doubleValue()), lb = Math.toRadians(lat);
        double dl = Math.toRadians(lng - dec(place.getAsJsonObject("location"), "lng").doubleValue());
        double h = Math.pow(Math.sin((lb - la) / 2), 2) + Math.cos(la) * Math.cos(lb) * Math.pow(Math.sin(dl / 2), 2);
        return 2 * 6371000 * Math.asin(Math.min(1, Math.sqrt(h)));
    }

    /** The places within radius metres of "lat,lng", nearest first, each with its _distance. */
    private static List<JsonObject> nearby(List<JsonObject> places, String latLng, double radius) {
        String[] c = latLng.split(",");
        double lat = Double.parseDouble(c[0].trim()), lng = Double.parseDouble(c[1].trim());
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject p : places) {
            double m = distance(p, lat, lng);
            if (m > radius) continue;
            p.addProperty("_distance", Math.round(m));
            out.add(p);
        }
        out.sort(Comparator.comparing((JsonObject p) -> p.get("_distance").getAsDouble()));
        return out;
    }

    /**
     * ws/place/v1/search: the places whose title, address or area contain the keyword, within a
     * "nearby(lat,lng,radius)" boundary when one is given (nearest first); in the map's reply format.
     */
    private static Object placeSearch(Req r) {
        String kw = r.required("keyword", "关键词");
        List<JsonObject> found = new ArrayList<>();
        for (JsonObject p : places(r)) {
            if (contains(p, kw, "title", "address") || contains(p.getAsJsonObject("ad_info"), kw, "province", "city", "district")) found.add(p);
        }
        String boundary = r.str("boundary");
        if (boundary != null && boundary.startsWith("nearby(") && boundary.endsWith(")")) {
            String[] b = boundary.substring(7, boundary.length() - 1).split(",");
            found = nearby(found, b[0] + "," + b[1], Double.parseDouble(b[2]));
        }
        JsonArray data = new JsonArray();
        found.forEach(data::add);
        return new StubServer.Raw(obj("status", 0, "message", "query ok", "count", found.size(), "data", data));
    }

    /** ws/geocoder/v1: the places within 5000 m of location=lat,lng, nearest first; the nearest gives the address. */
    private static Object geocoder(Req r) {
        String location = r.required("location", "位置");
        List<JsonObject> pois = nearby(places(r), location, 5000);
        JsonArray list = new JsonArray();
        pois.forEach(list::add);
        String[] c = location.split(",");
        JsonObject result = obj("location", obj("lat", Double.parseDouble(c[0].trim()), "lng", Double.parseDouble(c[1].trim())),
                "address", pois.isEmpty() ? null : text(pois.get(0), "address"), "poi_count", pois.size(), "pois", list);
        return new StubServer.Raw(obj("status", 0, "message", "query ok", "result", result));
    }

    // ---- statements, reconciliation and exports ----

    /**
     * What happened between the store and a party, oldest first, in cents: each valid order
     * (type 1 创建订单, adds to what is owed), each payment on it (when it was made or received
     * at the counter, at its time: type 4 订单收款), and each finance receipt: the part paid on orders (type 8
     * 核销收款), the part drawn from the balance for them (type 11 余额核销) and the part put on
     * the balance (type 6 余额充值, owed stays). debit is what is owed after the record.
     */
    static List<JsonObject> records(Req r, Side d, long partyId) {
        List<JsonObject> orders = orders(r, d, partyId);
        List<JsonObject> trans = trans(r, partyId);
        java.util.Map<Long, Long> byTrans = new java.util.HashMap<>();
        for (JsonObject t : trans) {
            if (!t.has("paid")) continue;
            for (JsonElement e : t.getAsJsonArray("paid")) {
                JsonObject p = e.getAsJsonObject();
                byTrans.merge(num(p, "orderId"), num(p, "cash") + num(p, "fromBalance"), Long::sum);
            }
        }
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject o : orders) {
            long amount = fen(dec(o, "orderAmount"));
            long atCounter = fen(dec(o, "paidAmount")) - byTrans.getOrDefault(num(o, "id"), 0L);
            out.add(record(o, 1, amount, 0, amount, null, 0));
            // each payment on the order at its log entry's time (the part on the order); what is left, carried from an edited order, at its making
            for (JsonObject l : r.store.list("orderLog", x -> num(x, "orderId") == num(o, "id") && SalesSrv.paidCents(x) != 0)) {
                long paid = l.has("onOrder") ? fen(dec(l, "onOrder")) : SalesSrv.paidCents(l);
                atCounter -= paid;
                JsonObject x = record(o, 4, 0, paid, -paid, null, 0);
                x.addProperty("createdAt", text(l, "when"));
                x.addProperty("updatedAt", text(l, "when"));
                out.add(x);
            }
            if (atCounter != 0) out.add(record(o, 4, 0, atCounter, -atCounter, null, 0));
        }
        for (JsonObject t : trans) {
            long cash = 0, fromBalance = 0;
            if (t.has("paid")) {
                for (JsonElement e : t.getAsJsonArray("paid")) {
                    cash += num(e.getAsJsonObject(), "cash");
                    fromBalance += num(e.getAsJsonObject(), "fromBalance");
                }
            }
            if (cash != 0) out.add(record(t, 8, 0, cash, -cash, text(t, "ledgerName"), num(t, "id")));
            if (fromBalance != 0) out.add(record(t, 11, 0, fromBalance, -fromBalance, null, num(t, "id")));
            if (num(t, "toBalance") != 0) {
                out.add(record(t, 6, 0, num(t, "toBalance"), 0, text(t, "ledgerName"), num(t, "id")));
            }
        }
        // in the same second: a receipt follows the orders that were there when it was made
        out.sort(Comparator.comparing((JsonObject x) -> text(x, "createdAt")).thenComparing(x -> num(x, "after"))
                .thenComparing(x -> num(x, "transId") == 0 ? 0 : 1));
        long debit = 0;
        for (JsonObject x : out) {
            debit += num(x, "delta");
            x.addProperty("debitAmount", String.valueOf(debit));
        }
        return out;
    }

    private static JsonObject record(JsonObject src, int type, long orderAmount, long totalAmount, long delta,
                                     String receiptName, long transId) {
        boolean order = transId == 0;
        return obj("createdAt", text(src, "createdAt"), "updatedAt", text(src, "createdAt"), "recordsType", type,
                "after", order ? num(src, "id") : num(src, "lastOrderId"),
                "orderAmount", String.valueOf(orderAmount), "totalAmount", String.valueOf(totalAmount), "delta", delta,
                "debitId", order ? num(src, "id") : 0, "orderId", order ? num(src, "id") : 0,
                "orderNo", order ? text(src, "orderNumber") : text(src, "orderNos"),
                "receiptName", receiptName == null ? "" : receiptName, "staffName", text(src, "staffName") == null ? "" : text(src, "staffName"),
                "transId", transId);
    }

    /**
     * GetStatementResult (newStatement): the records of a client in startCreateAt..endCreateAt
     * (orderBy 1 oldest first, 2 newest first), offset/limit; what was owed before the range
     * (startTotalDebitAmount) and at its end (endTotalDebitAmount = start + totalOrderAmount -
     * totalReceiptAmount, the orders made and what was paid on orders in the range), in cents.
     */
    private static Object statement(Req r) {
        JsonObject p = partyOf(r);
        Side d = sideOf(r, num(p, "id"));
        long start = 0, orders = 0, receipts = 0;
        List<JsonObject> rows = new ArrayList<>();
        for (JsonObject x : records(r, d, num(p, "id"))) {
            String day = text(x, "createdAt");
            String a = r.str("startCreateAt");
            if (a != null && day.substring(0, 10).compareTo(a.substring(0, Math.min(10, a.length()))) < 0) {
                start += num(x, "delta");
            } else if (inRange(r, day)) {
                rows.add(x);
                if (num(x, "recordsType") == 1) orders += num(x, "orderAmount");
                else if (num(x, "delta") < 0) receipts += num(x, "totalAmount");
            }
        }
        if (Long.valueOf(2).equals(r.lng("orderBy"))) java.util.Collections.reverse(rows);
        for (JsonObject x : rows) {
            x.remove("delta");
            x.remove("after");
        }
        return obj("count", rows.size(), "data", page(r, rows), "startTotalDebitAmount", String.valueOf(start),
                "endTotalDebitAmount", String.valueOf(start + orders - receipts),
                "totalOrderAmount", String.valueOf(orders), "totalReceiptAmount", String.valueOf(receipts));
    }

    /**
     * image/billOrder and print/billOrder {customUserId, startTime, endTime}: the lines of the client's statement of
     * those days, drawn as a picture (PrintSrv.image) or printed (PrintSrv.print): each record of the days with its
     * amount, then what was owed before them, the orders and the receipts on orders in them, and what is owed at
     * their end (yuan).
     */
    private static List<String> billOrder(Req r) {
        JsonObject p = party(r, Side.CLIENT, r.lng("customUserId"));
        String a = r.required("startTime", "开始时间").substring(0, 10), b = r.required("endTime", "结束时间").substring(0, 10);
        String[] kinds = {"", "订单", "", "", "订单收款", "", "余额充值", "", "核销收款", "", "", "余额核销"};
        long start = 0, orders = 0, receipts = 0;
        List<String> rows = new ArrayList<>(List.of("对账单 " + text(p, "companyName"), "日期：" + a + " 至 " + b));
        for (JsonObject x : records(r, Side.CLIENT, num(p, "id"))) {
            String day = text(x, "createdAt").substring(0, 10);
            long type = num(x, "recordsType"), amount = num(x, type == 1 ? "orderAmount" : "totalAmount");
            if (day.compareTo(a) < 0) start += num(x, "delta");
            if (day.compareTo(a) < 0 || day.compareTo(b) > 0) continue;
            if (type == 1) orders += amount;
            else if (num(x, "delta") < 0) receipts += amount;
            rows.add(text(x, "createdAt") + "  " + kinds[(int) type] + " " + text(x, "orderNo") + "  " + BigDecimal.valueOf(amount, 2));
        }
        rows.add("期初欠款：" + BigDecimal.valueOf(start, 2) + "  本期订单：" + BigDecimal.valueOf(orders, 2) + "  本期收款："
                + BigDecimal.valueOf(receipts, 2) + "  期末欠款：" + BigDecimal.valueOf(start + orders - receipts, 2));
        return rows;
    }

    /** The client's valid orders in the request's time (startedAt..endedAt), by time (orderAtSort 1 oldest first, 2 newest first). */
    private static List<JsonObject> reconciledOrders(Req r, JsonObject p, JsonObject time, long sort) {
        String a = time == null ? null : text(time, "startedAt"), b = time == null ? null : text(time, "endedAt");
        List<JsonObject> rows = new ArrayList<>();
        for (JsonObject o : orders(r, Side.CLIENT, num(p, "id"))) {
            String day = text(o, "createdAt").substring(0, 10);
            if ((a == null || day.compareTo(a.substring(0, Math.min(10, a.length()))) >= 0)
                    && (b == null || day.compareTo(b.substring(0, Math.min(10, b.length()))) <= 0)) rows.add(o);
        }
        if (sort == 2) java.util.Collections.reverse(rows);
        return rows;
    }

    private static JsonObject object(JsonObject b, String key) {
        return b.has(key) && b.get(key).isJsonObject() ? b.getAsJsonObject(key) : null;
    }

    /**
     * OrderReconciliationResult (pc-srv User/OrderReconciliation): the client's orders in the time
     * range with what each came to, what was paid and what is owed (yuan), their totals, paged.
     */
    private static Object reconciliation(Req r) {
        JsonObject b = r.body();
        JsonObject p = party(r, Side.CLIENT, r.lng("clientId"));
        JsonObject sorter = object(b, "sorter");
        List<JsonObject> rows = reconciledOrders(r, p, object(b, "time"), sorter == null ? 1 : num(sorter, "orderAtSort"));
        BigDecimal amount = BigDecimal.ZERO, paid = BigDecimal.ZERO, owe = BigDecimal.ZERO;
        for (JsonObject o : rows) {
            amount = amount.add(dec(o, "orderAmount"));
            paid = paid.add(dec(o, "paidAmount"));
            owe = owe.add(dec(o, "oweAmount"));
        }
        int limit = r.lng("limit") == null ? 30 : r.lng("limit").intValue();
        int page = r.lng("page") == null ? 1 : Math.max(1, r.lng("page").intValue());
        JsonArray list = new JsonArray();
        for (int i = (page - 1) * limit; i < Math.min(rows.size(), page * limit); i++) {
            JsonObject o = rows.get(i);
            list.add(obj("dataMap", obj("createdAt", text(o, "createdAt"), "orderAmount", money(dec(o, "orderAmount")),
                    "totalAmount", money(dec(o, "paidAmount")), "debitAmount", money(dec(o, "oweAmount")),
                    "orderId", String.valueOf(num(o, "id")), "orderNo", text(o, "orderNumber"),
                    "sortNumber", String.valueOf(i + 1), "staffName", text(o, "staffName"))));
        }
        return obj("companyName", text(p, "companyName"), "name", text(p, "name"), "mobile", text(p, "mobile"),
                "telephone", text(p, "telephone"), "dataMapList", list, "hasNextPage", page * limit < rows.size() ? 1 : 0,
                "totalCount", rows.size(), "totalOrderAmount", money(amount), "totalReceiptAmount", money(paid),
                "totalDebitAmount", money(owe));
    }

    /**
     * Export of a client's reconciliation (ExportOrderReconciliationRequest): builds the file (CSV:
     * one line an order, or with details one line a goods line of each order, then the totals) as
     * a finished task of the task list (type 2) whose file the export/file endpoint answers.
     */
    private static Object export(Req r, boolean details) {
        JsonObject b = r.body();
        JsonObject p = party(r, Side.CLIENT, r.lng("clientId"));
        long sort = r.lng("sorter") == null ? 1 : r.lng("sorter");
        List<JsonObject> rows = reconciledOrders(r, p, object(b, "time"), sort);
        StringBuilder csv = new StringBuilder(details ? "序号,订单号,时间,员工,商品,单位,单价,数量,订单金额,已付,应结\n"
                : "序号,订单号,时间,员工,订单金额,已付,应结\n");
        BigDecimal amount = BigDecimal.ZERO, paid = BigDecimal.ZERO, owe = BigDecimal.ZERO;
        int n = 0;
        for (JsonObject o : rows) {
            n++;
            String head = n + "," + text(o, "orderNumber") + "," + text(o, "createdAt") + "," + text(o, "staffName") + ",";
            String tail = money(dec(o, "orderAmount")) + "," + money(dec(o, "paidAmount")) + "," + money(dec(o, "oweAmount")) + "\n";
            if (details && o.has("goods")) {
                for (JsonElement e : o.getAsJsonArray("goods")) {
                    JsonObject line = e.getAsJsonObject();
                    BigDecimal count = BigDecimal.ZERO;
                    if (line.has("numbers")) {
                        for (JsonElement x : line.getAsJsonArray("numbers")) count = count.add(dec(x.getAsJsonObject(), "number"));
                    }
                    csv.append(head).append(text(line, "goodsName")).append(',').append(text(line, "unitName")).append(',')
                            .append(text(line, "price")).append(',').append(count.stripTrailingZeros().toPlainString()).append(',').append(tail);
                }
            } else {
                csv.append(head).append(tail);
            }
            amount = amount.add(dec(o, "orderAmount"));
            paid = paid.add(dec(o, "paidAmount"));
            owe = owe.add(dec(o, "oweAmount"));
        }
        csv.append("合计,").append(details ? ",,,,,,," : ",,,").append(money(amount)).append(',').append(money(paid))
                .append(',').append(money(owe)).append('\n');
        JsonObject task = r.store.insert("exportTask", obj("companyId", r.companyId(), "type", 2,
                "name", text(p, "companyName") + (details ? "对账明细" : "对账单"), "status", 3, "total", rows.size(),
                "successCount", rows.size(), "failedCount", 0, "createdAt", now(r, "yyyy-MM-dd HH:mm:ss"),
                "content", csv.toString()));
        long id = num(task, "id");
        JsonArray files = new JsonArray();
        // the file's address carries its own key, as a storage link does: the download sends no token
        String key = java.util.UUID.randomUUID().toString();
        task.addProperty("key", key);
        files.add(r.server.baseUrl() + "web/imexport-srv/v0/export/file/" + id + "?key=" + key + "&name=export.csv");
        task.add("files", files);
        return obj("taskId", id);
    }

    /** The file an export task built (its CSV text), for the key of its address. */
    private static Object exportFile(Req r) {
        JsonObject t = r.store.get("exportTask", r.lng("taskId"));
        if (t == null || !text(t, "key").equals(r.str("key"))) throw new StubServer.ApiError(StubServer.NOT_FOUND, "文件不存在");
        return new StubServer.Raw(text(t, "content"));
    }

    /** TaskListResultItem list (pc-srv task/list): the store's export tasks of the type, newest first. */
    private static Object taskList(Req r) {
        long type = r.lng("type") == null ? 2 : r.lng("type");
        int limit = r.lng("limit") == null ? 100 : r.lng("limit").intValue();
        List<JsonObject> rows = r.store.list("exportTask", t -> num(t, "companyId") == r.companyId() && num(t, "type") == type);
        java.util.Collections.reverse(rows);
        JsonArray out = new JsonArray();
        for (JsonObject t : rows.subList(0, Math.min(limit, rows.size()))) {
            out.add(obj("taskId", num(t, "id"), "name", text(t, "name"), "status", num(t, "status"), "files", t.get("files"),
                    "total", num(t, "total"), "successCount", num(t, "successCount"), "failedCount", num(t, "failedCount"),
                    "createdAt", text(t, "createdAt")));
        }
        return out;
    }

    // ---- numbers ----

    private static BigDecimal dec(JsonObject o, String key) {
        JsonElement e = o.get(key);
        if (e == null || e.isJsonNull() || e.getAsString().trim().isEmpty()) return BigDecimal.ZERO;
        return new BigDecimal(e.getAsString().trim());
    }

    private static String money(BigDecimal d) {
        return d.setScale(2, RoundingMode.HALF_UP).toPlainString();
    }

    private static long fen(BigDecimal yuan) {
        return yuan.movePointRight(2).setScale(0, RoundingMode.HALF_UP).longValue();
    }

    private static String now(Req r, String pattern) {
        return StubServer.format(pattern, r.server.now());
    }
}
