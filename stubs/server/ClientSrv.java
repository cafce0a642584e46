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
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Set;

import static server.StubServer.Access.COMPANY;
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
        s.on("POST", "web/ucenter-srv/v1/client/update/{id}", COMPANY, r -> update(r, Side.CLIENT));
        s.on("POST", U + "supplier/update/{id}", COMPANY, r -> update(r, Side.SUPPLIER));
        s.on("POST", U + "client/merge", COMPANY, ClientSrv::merge);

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
        return bean(r, d, row, false);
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
        rows.sort(Comparator.comparing((JsonObject x) -> text(x, "createdAt")).thenComparing(x -> num(x, "id")));
        if (!"asc".equals(r.str("sort"))) java.util.Collections.reverse(rows);
        long total = rows.size(), limit = r.lng("limit") == null ? 20 : r.lng("limit");
        long page = r.lng("page") == null ? 1 : Math.max(1, r.lng("page"));
        JsonArray out = new JsonArray();
        for (long i = (page - 1) * limit; i < Math.min(total, page * limit); i++) {
            out.add(bean(r, d, rows.get((int) i), true));
        }
        return obj(d.listKey, out, "total", total);
    }

    private static boolean contains(JsonObject x, String kw, String... keys) {
        for (String k : keys) if (text(x, k) != null && text(x, k).contains(kw)) return true;
        return false;
    }

    /** The Client bean of a row; with sums, its orders, what it owes and its balance (yuan). */
    private static JsonObject bean(Req r, Side d, JsonObject row, boolean sums) {
        JsonObject b = row.deepCopy();
        for (String k : new String[]{"id", "companyId", "clientName", "supplierName", "phoneNumber"}) b.remove(k);
        b.addProperty(d.idKey, num(row, "id"));
        BigDecimal balance = dec(row, "balance");
        b.addProperty("balance", balance.doubleValue());
        if (row.has("priceTypeId")) {
            JsonObject pt = r.store.get("priceType", num(row, "priceTypeId"));
            if (pt != null) b.addProperty("priceName", text(pt, "name"));
        }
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

    /** LedgerClientDetail: balance and what is owed (cents), last receipt. */
    private static Object ledgerDetail(Req r) {
        JsonObject p = partyOf(r);
        Side d = sideOf(r, num(p, "id"));
        JsonObject t = lastTrans(r, num(p, "id"));
        return obj("userId", num(p, "id"), "companyId", r.companyId(), "balance", fen(dec(p, "balance")),
                "debit", fen(owed(r, d, num(p, "id"))), "lastReceiptTime", t == null ? null : text(t, "createdAt"),
                "isCustom", false, "status", text(p, "status"));
    }

    /** BalanceListInfo: money put on the balance (cents); spent = put on minus what is left. */
    private static Object balanceList(Req r) {
        JsonObject p = partyOf(r);
        List<JsonObject> rows = new ArrayList<>();
        long in = 0;
        for (JsonObject t : trans(r, num(p, "id"))) {
            in += num(t, "toBalance");
            if (num(t, "toBalance") == 0 || !inRange(r, text(t, "createdAt"))) continue;
            rows.add(0, obj("balanceId", num(t, "id"), "amount", String.valueOf(num(t, "toBalance")),
                    "balanceAmount", String.valueOf(num(t, "balanceAfter")), "comment", text(t, "comment"),
                    "createdAt", text(t, "createdAt"), "tradeNo", text(t, "tradeNo")));
        }
        long spent = in - fen(dec(p, "balance"));
        return obj("count", rows.size(), "totalReceipt", in, "totalConsume", -spent, "data", page(r, rows));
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
                    "comment", text(o, "remark"), "debitType", 1));
        }
        return obj("count", rows.size(), "data", page(r, rows), "totalDebitAmount", owe, "totalOrderAmount", amount,
                "clientBalance", fen(dec(p, "balance")), "totalBalance", fen(dec(p, "balance")));
    }

    /** ReceiptListInfo: receipts from a client / payments to a supplier, newest first (cents). */
    private static Object receiptList(Req r, Side d) {
        JsonObject p = partyOf(r);
        List<JsonObject> rows = new ArrayList<>();
        long total = 0;
        for (JsonObject t : trans(r, num(p, "id"))) {
            if (!inRange(r, text(t, "createdAt"))) continue;
            total += num(t, "amount");
            rows.add(0, obj("transId", num(t, "id"), "tradeNo", text(t, "tradeNo"), "totalAmount", num(t, "amount"),
                    "createdAt", text(t, "createdAt"), "comment", text(t, "comment"), "staffName", text(t, "staffName"),
                    "orderNo", text(t, "orderNos"), d == Side.CLIENT ? "receiptLedgerId" : "paymentLedgerId",
                    num(t, "ledgerId"), "tradeType", 1));
        }
        return obj("count", rows.size(), "data", page(r, rows), "totalAmount", total);
    }

    /** TransListInfo: the settlements in the range with what was owed before and after them (cents). */
    private static Object transList(Req r, Side d) {
        JsonObject p = partyOf(r);
        List<JsonObject> rows = new ArrayList<>();
        String name = text(p, "companyName");
        for (JsonObject t : trans(r, num(p, "id"))) {
            if (!inRange(r, text(t, "createdAt"))) continue;
            String ledger = text(t, "ledgerName");
            rows.add(0, obj("orderNo", text(t, "orderNos"), "totalAmount", num(t, "amount"), "comment", text(t, "comment"),
                    "createdAt", text(t, "createdAt"), d == Side.CLIENT ? "receiptNo" : "paymentNo", text(t, "tradeNo"),
                    "receiptName", d == Side.CLIENT ? ledger : name, "paymentName", d == Side.CLIENT ? name : ledger,
                    d == Side.CLIENT ? "receiptLedgerId" : "paymentLedgerId", num(t, "ledgerId")));
        }
        long owe = fen(owed(r, d, num(p, "id"))), paid = 0;
        for (JsonObject t : trans(r, num(p, "id"))) if (inRange(r, text(t, "createdAt"))) paid += num(t, "amount") - num(t, "toBalance");
        return obj("count", rows.size(), "data", page(r, rows), "startTotalAmount", owe + paid, "endTotalAmount", owe);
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
        if (cents == null || cents < 0) throw bad("请输入金额");
        BigDecimal money = BigDecimal.valueOf(cents).movePointLeft(2), fromBalance = BigDecimal.ZERO;
        BigDecimal balance = dec(p, "balance");
        if (cents == 0 && !(useBalance && balance.signum() > 0)) throw bad("金额必须大于0");
        JsonObject ledger = ledgerId == null ? null : r.store.get("ledger", ledgerId);
        if (ledgerId != null && (ledger == null || num(ledger, "companyId") != r.companyId())) {
            throw new StubServer.ApiError(StubServer.NOT_FOUND, "账户不存在");
        }
        List<JsonObject> owed = new ArrayList<>();
        for (JsonObject o : orders(r, d, num(p, "id"))) {
            if (dec(o, "oweAmount").signum() > 0 && (ids == null || ids.contains(num(o, "id")))) owed.add(o);
        }
        if (ids != null && owed.size() != ids.size()) throw bad("所选订单不存在或已结清");
        if (desc) java.util.Collections.reverse(owed);
        BigDecimal left = money;
        List<String> numbers = new ArrayList<>();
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
        }
        if (ids != null && left.signum() > 0) throw bad("金额不能大于所选订单的欠款");
        balance = balance.subtract(fromBalance).add(left);
        p.addProperty("balance", money(balance));
        String day = now(r, "yyyyMMdd");
        long seq = 1 + r.store.list("finTrans", t -> num(t, "companyId") == r.companyId()
                && text(t, "tradeNo").startsWith(d.prefix + day)).size();
        JsonObject account = r.store.get("account", r.accountId());
        JsonObject t = r.store.insert("finTrans", obj("companyId", r.companyId(), "partyId", num(p, "id"),
                "amount", cents, "toBalance", fen(left), "balanceAfter", fen(balance),
                "tradeNo", String.format("%s%s%04d", d.prefix, day, seq), "orderNos", String.join(",", numbers),
                "ledgerId", ledgerId, "ledgerName", ledger == null ? null : text(ledger, "ledgerName"),
                "comment", r.str("comment"), "staffName", account == null ? null : text(account, "name"),
                "createdAt", now(r, "yyyy-MM-dd HH:mm:ss")));
        return obj("result", true, "receiptStatus", true, "realPayStatus", "paid", "receiptNo", text(t, "tradeNo"),
                "transId", num(t, "id"), "accountingId", num(t, "id"));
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
        return new SimpleDateFormat(pattern).format(new Date(r.server.now()));
    }
}
