/*
 * Part of the stand-in backend server (see StubServer): the sales side of web/order-srv beyond the
 * cart and the order itself (OrderSrv) — drafts (a parked cart, handed to another staff member or
 * loaded back), the goods a client bought lately, editing an order through the cart, confirming and
 * updating it, its delivery address, attachments, operation log and payments (finance client/debitReceipt, on
 * PurchaseSrv's logic) — and the logistics numbers of
 * an order (web/stock-srv logistics). Everything answered comes from what was posted or from the
 * stored orders.
 */
package server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import static server.OrderSrv.Kind.SALES;
import static server.OrderSrv.arr;
import static server.OrderSrv.bad;
import static server.OrderSrv.money;
import static server.OrderSrv.now;
import static server.StubServer.Access.COMPANY;
import static server.Store.num;
import static server.Store.obj;
import static server.Store.text;

/**
 * Routes are bound by register, every one of them with company access, and the handlers work on
 * records in the shared store: they read the request, look up the caller's cart, order, draft,
 * attachment or logistics rows, and then change, add or remove them. Each change to an order is
 * written by log as an orderLog row, which operationLog lists newest first and which paidCents and
 * moneyCents read back. Drafts move cart lines out of the cart, and loadDraft moves them back.
 * Edit fills the cart from an order, and OrderSrv.submit later passes that order to replace.
 */
final class SalesSrv {
    static final String O = OrderSrv.O;

    static void register(StubServer s) {
        OrderSrv.Kind k = SALES;
        s.on("POST", O + "v1/Cart/SaveAsDraft", COMPANY, r -> saveDraft(r, k));
        s.on("GET", O + "v1/Cart/DraftList", COMPANY, r -> draftList(r, k));
        s.on("POST", O + "v1/Cart/LoadFromDraft", COMPANY, r -> loadDraft(r, k));
        s.on("POST", O + "v1/Cart/DeleteDraft", COMPANY, r -> deleteDraft(r, k));
        s.on("POST", O + "v1/Cart/TransferDraft", COMPANY, r -> transferDraft(r, k));
        s.on("GET", O + "v1/Cart/Staffs", COMPANY, SalesSrv::staffs);
        s.on("GET", O + "v1/Common/RecentGoods", COMPANY, r -> recentGoods(r, OrderSrv.Kind.of(r.str("orderType"))));
        s.on("GET", O + "v1/Common/RecentGoodsCategories", COMPANY, r -> recentCategories(r, OrderSrv.Kind.of(r.str("orderType"))));
        s.on("POST", O + "v1/Common/ClientOrderRecord", COMPANY, r -> orderRecord(r, k));
        s.on("POST", O + "v2/Order/Edit", COMPANY, r -> edit(r, k));
        s.on("POST", O + "v2/Order/Confirm", COMPANY, r -> confirm(r, k));
        s.on("POST", O + "v1/Order/Update", COMPANY, r -> update(r, k));
        s.on("POST", O + "v2/Order/UpdateAddress", COMPANY, r -> updateAddress(r, k));
        s.on("GET", O + "v1/Order/OrderOperationLog", COMPANY, r -> operationLog(r, k));
        s.on("POST", O + "v3/Order/SaveAttachment", COMPANY, r -> saveAttachments(r, k));
        s.on("GET", O + "v3/Order/ListAttachment", COMPANY, r -> attachments(r, k));
        s.on("DELETE", O + "v3/Order/DeleteAttachment", COMPANY, SalesSrv::deleteAttachment);
        s.on("POST", O + "v1/Common/ClientOrderCategory", COMPANY, r -> orderCategories(r, k));
        s.on("GET", "web/goods-srv/v0/General/OrderGoodsHistoryCategories", COMPANY, r -> historyCategories(r, OrderSrv.Kind.of(r.str("orderType"))));
        s.on("GET", "web/finance-srv/v0/client/debitReceipt", COMPANY, r -> PurchaseSrv.orderPayments(r, k));
        String l = "web/stock-srv/v0/logistics/";
        s.on("GET", l + "logisticsInfos", COMPANY, SalesSrv::logisticsInfos);
        s.on("POST", l + "bindLogisticsCode", COMPANY, SalesSrv::bindLogistics);
        s.on("POST", l + "unBindLogisticsCode", COMPANY, SalesSrv::unbindLogistics);
        s.on("POST", l + "businessOrderHandle", COMPANY, SalesSrv::identifyLogistics);
    }

    // ---- operation log ----

    /** Writes one entry of an order's operation log: what was done, by whom, with title/content pairs; answers it. */
    static JsonObject log(Req r, JsonObject order, String doWhat, String... details) {
        JsonArray d = new JsonArray();
        for (int i = 0; i + 1 < details.length; i += 2) {
            if (details[i + 1] != null) d.add(obj("title", details[i], "content", details[i + 1]));
        }
        JsonObject account = r.store.get("account", r.accountId());
        return r.store.insert("orderLog", obj("orderId", num(order, "id"), "doWhat", doWhat, "details", d,
                "who", account == null ? null : text(account, "name"), "when", now(r, "yyyy-MM-dd HH:mm:ss")));
    }

    /** What a log entry records as received or paid (its 收款金额 or 付款金额), in cents; 0 where it records none. */
    static long paidCents(JsonObject entry) {
        for (JsonElement d : arr(entry, "details")) {
            JsonObject detail = d.getAsJsonObject();
            if (text(detail, "title").matches("[收付]款金额")) return new BigDecimal(text(detail, "content")).movePointRight(2).longValue();
        }
        return 0;
    }

    /** What a log entry records as paid in money: its 收款金额 (付款金额) less the balance spent (fromBalance), in cents. */
    static long moneyCents(JsonObject entry) {
        return paidCents(entry) - OrderSrv.dec(entry, "fromBalance").movePointRight(2).longValue();
    }

    /** OrderOperationLog ?orderId: the order's entries, newest first. */
    static Object operationLog(Req r, OrderSrv.Kind k) {
        JsonObject o = OrderSrv.order(r, k, r.lng("orderId"));
        List<JsonObject> rows = r.store.list("orderLog", x -> num(x, "orderId") == num(o, "id"));
        JsonArray logs = new JsonArray();
        for (int i = rows.size() - 1; i >= 0; i--) {
            JsonObject x = rows.get(i);
            logs.add(obj("doWhat", text(x, "doWhat"), "when", text(x, "when"), "who", text(x, "who"), "details", arr(x, "details")));
        }
        return obj("logs", logs);
    }

    // ---- drafts ----

    private static JsonObject draft(Req r, OrderSrv.Kind k, Long id) {
        JsonObject d = id == null ? null : r.store.get("draft", id);
        if (d == null || num(d, "companyId") != r.companyId() || !k.type.equals(text(d, "orderType"))) {
            throw new StubServer.ApiError(StubServer.NOT_FOUND, "草稿不存在");
        }
        return d;
    }

    /** SaveAsDraft (DraftReq): the cart's goods, party, warehouse, price type and remark are parked; the cart is emptied. */
    static Object saveDraft(Req r, OrderSrv.Kind k) {
        JsonObject cart = OrderSrv.cart(r, k);
        List<JsonObject> items = OrderSrv.items(r, cart);
        if (items.isEmpty()) throw bad("购物车为空，不能挂单");
        JsonArray goods = new JsonArray();
        BigDecimal amount = BigDecimal.ZERO;
        java.util.Set<Long> kinds = new java.util.LinkedHashSet<>();
        for (JsonObject i : items) {
            JsonObject line = i.deepCopy();
            line.remove("id");
            line.remove("cartId");
            goods.add(line);
            amount = amount.add(OrderSrv.amount(i));
            kinds.add(num(i, "goodsId"));
        }
        JsonObject account = r.store.get("account", r.accountId());
        JsonObject d = r.store.insert("draft", obj("companyId", r.companyId(), "orderType", k.type,
                "staffId", r.accountId(), "staffName", account == null ? null : text(account, "name"),
                "clientId", num(cart, "clientId"), "warehouseId", cart.get("warehouseId"), "priceTypeId", cart.get("priceTypeId"),
                "remark", text(cart, "remark"), "goods", goods, "goodsAmount", money(amount), "goodsKind", kinds.size(),
                "createdAt", now(r, "yyyy-MM-dd HH:mm:ss")));
        for (JsonObject i : items) r.store.table("cartItem").remove(num(i, "id"));
        cart.addProperty("remark", "");
        cart.addProperty("clientId", 0);
        cart.remove("relOrder");
        return obj("draftId", num(d, "id"), "orderType", k.type);
    }

    /** DraftList ?orderType&limit&after: the caller's drafts, newest first (DraftListInfo). */
    static Object draftList(Req r, OrderSrv.Kind k) {
        List<JsonObject> rows = r.store.list("draft", d -> num(d, "companyId") == r.companyId()
                && k.type.equals(text(d, "orderType")) && num(d, "staffId") == r.accountId());
        int from = r.str("after") == null || r.str("after").isEmpty() ? 0 : Integer.parseInt(r.str("after"));
        Long limit = r.lng("limit");
        int to = (int) Math.min(rows.size(), from + (limit == null || limit <= 0 ? 20 : limit));
        JsonArray list = new JsonArray();
        for (int i = rows.size() - 1 - from; i >= rows.size() - to; i--) {
            JsonObject d = rows.get(i);
            long partyId = num(d, "clientId");
            JsonObject p = OrderSrv.party(r, k, partyId);
            list.add(obj("draftId", num(d, "id"), "business", obj("businessId", partyId == 0 ? null : partyId,
                            "clientName", partyId == 0 ? null : OrderSrv.partyName(r, k, partyId),
                            "companyName", p == null ? null : text(p, "name")),
                    "createdAt", text(d, "createdAt"), "goodsAmount", text(d, "goodsAmount"), "goodsKind", num(d, "goodsKind"),
                    "remark", text(d, "remark"), "staffId", num(d, "staffId"), "staffName", text(d, "staffName")));
        }
        return obj("list", list, "totalCount", rows.size(),
                "pageInfo", obj("endCursor", String.valueOf(to), "hasNextPage", to < rows.size()));
    }

    /** LoadFromDraft (DraftReq): the draft replaces what is in the cart and is then gone. */
    static Object loadDraft(Req r, OrderSrv.Kind k) {
        JsonObject d = draft(r, k, r.lng("draftId"));
        if (num(d, "staffId") != r.accountId()) throw bad("该草稿已转给其他员工");
        JsonObject cart = OrderSrv.cart(r, k);
        for (JsonObject i : OrderSrv.items(r, cart)) r.store.table("cartItem").remove(num(i, "id"));
        for (JsonElement e : arr(d, "goods")) {
            JsonObject line = e.getAsJsonObject().deepCopy();
            line.addProperty("cartId", num(cart, "id"));
            r.store.insert("cartItem", line);
        }
        cart.addProperty("clientId", num(d, "clientId"));
        cart.addProperty("remark", text(d, "remark"));
        for (String key : new String[]{"warehouseId", "priceTypeId"}) {
            if (d.has(key) && !d.get(key).isJsonNull()) cart.add(key, d.get(key));
        }
        r.store.table("draft").remove(num(d, "id"));
        return obj("draftId", num(d, "id"), "orderType", k.type);
    }

    static Object deleteDraft(Req r, OrderSrv.Kind k) {
        JsonObject d = draft(r, k, r.lng("draftId"));
        r.store.table("draft").remove(num(d, "id"));
        return obj("draftId", num(d, "id"), "orderType", k.type);
    }

    private static JsonObject staff(Req r, long accountId) {
        return r.store.first("staff", m -> num(m, "companyId") == r.companyId() && num(m, "accountId") == accountId
                && num(m, "status") == 1);
    }

    /** TransferDraft {toUserId, draftId}: the draft goes to another staff member of the store. */
    private static Object transferDraft(Req r, OrderSrv.Kind k) {
        JsonObject d = draft(r, k, r.lng("draftId"));
        Long to = r.lng("toUserId");
        JsonObject m = to == null ? null : staff(r, to);
        if (m == null) throw bad("请选择员工");
        d.addProperty("staffId", to);
        d.addProperty("staffName", text(m, "name"));
        return null;
    }

    /** Cart/Staffs: the store's active staff members (GetStaffsResult). */
    private static Object staffs(Req r) {
        JsonArray out = new JsonArray();
        for (JsonObject m : r.store.list("staff", x -> num(x, "companyId") == r.companyId() && num(x, "status") == 1)) {
            out.add(obj("staffId", num(m, "accountId"), "staffName", text(m, "name")));
        }
        return obj("staffs", out);
    }

    // ---- what a client bought lately ----

    private static boolean inCategory(JsonObject g, Long categoryId) {
        if (categoryId == null || categoryId == 0) return true;
        for (JsonElement e : arr(g, "categories")) {
            JsonObject c = e.getAsJsonObject();
            if (num(c, "id") == categoryId) return true;
            for (JsonElement p : arr(c, "path")) if (p.getAsLong() == categoryId) return true;
        }
        return false;
    }

    /** The last line of each goods over the client's valid orders (all clients when none is given), newest first. */
    static Map<Long, JsonObject[]> recent(Req r, OrderSrv.Kind k, Long partyId) {
        Map<Long, JsonObject[]> last = new LinkedHashMap<>();
        List<JsonObject> orders = OrderSrv.orders(r, k);
        for (int i = orders.size() - 1; i >= 0; i--) {
            JsonObject o = orders.get(i);
            if ("canceled".equals(text(o, "orderStatus"))) continue;
            if (partyId != null && partyId != 0 && num(o, "clientId") != partyId) continue;
            for (JsonElement e : arr(o, "goods")) {
                JsonObject line = e.getAsJsonObject();
                last.putIfAbsent(num(line, "goodsId"), new JsonObject[]{o, line});
            }
        }
        return last;
    }

    /** RecentGoods ?clientId&categoryId&limit&after (RecentGoodsBeanInfo): goods still on sale, with the last price and how many orders had them. */
    private static Object recentGoods(Req r, OrderSrv.Kind k) {
        Long partyId = r.lng("clientId"), cat = r.lng("categoryId");
        JsonObject cart = OrderSrv.cart(r, k);
        List<JsonObject> rows = new ArrayList<>();
        for (Map.Entry<Long, JsonObject[]> e : recent(r, k, partyId).entrySet()) {
            JsonObject g = r.store.get("goods", e.getKey());
            if (g == null || (g.has("deleted") && g.get("deleted").getAsBoolean()) || !inCategory(g, cat)) continue;
            JsonObject o = e.getValue()[0], line = e.getValue()[1];
            long times = 0;
            for (JsonObject x : OrderSrv.orders(r, k)) {
                if ("canceled".equals(text(x, "orderStatus")) || (partyId != null && partyId != 0 && num(x, "clientId") != partyId)) continue;
                for (JsonElement le : arr(x, "goods")) if (num(le.getAsJsonObject(), "goodsId") == e.getKey()) { times++; break; }
            }
            JsonObject u = OrderSrv.unit(g, num(line, "unitId"));
            JsonArray units = new JsonArray();
            for (JsonElement ue : arr(g, "units")) units.add(OrderSrv.cartUnit(ue.getAsJsonObject()));
            JsonObject inCart = null;
            for (JsonObject i : OrderSrv.items(r, cart)) if (num(i, "goodsId") == e.getKey()) inCart = i;
            JsonObject buy = obj("lastOrderInfo", obj("lastPrice", text(line, "price"), "lastUnitId", num(u, "unitId"),
                    "lastUnitName", text(u, "unitName"), "lastOrderDate", text(o, "createdAt")));
            if (inCart != null) {
                buy.addProperty("itemId", String.valueOf(num(inCart, "id")));
                buy.addProperty("price", text(inCart, "price"));
                buy.addProperty("number", OrderSrv.plain(OrderSrv.count(inCart)));
                buy.add("unit", OrderSrv.cartUnit(OrderSrv.unit(g, num(inCart, "unitId"))));
            }
            rows.add(obj("goodsId", e.getKey(), "goodsName", text(g, "goodsName"), "isMulti", arr(g, "skus").size() > 1,
                    "latestOrderTime", text(o, "createdAt"), "orderNumber", times, "price", text(line, "price"),
                    "thumb", OrderSrv.thumb(g), "unitId", num(u, "unitId"), "unitName", text(u, "unitName"),
                    "unitList", units, "inCart", inCart != null, "buyInfo", buy, "stock", GoodsSrv.detail(r, g).get("stock")));
        }
        int from = r.str("after") == null || r.str("after").isEmpty() ? 0 : Integer.parseInt(r.str("after"));
        Long limit = r.lng("limit");
        int to = (int) Math.min(rows.size(), from + (limit == null || limit <= 0 ? 20 : limit));
        JsonArray list = new JsonArray();
        for (int i = from; i < to; i++) list.add(rows.get(i));
        return obj("goods", list, "totalCount", rows.size(),
                "pageInfo", obj("endCursor", String.valueOf(to), "hasNextPage", to < rows.size()));
    }

    /** RecentGoodsCategories ?businessId: the categories of the goods the client bought (RecentCategoryInfo). */
    private static Object recentCategories(Req r, OrderSrv.Kind k) {
        Map<Long, String> cats = new LinkedHashMap<>();
        for (Long goodsId : recent(r, k, r.lng("businessId")).keySet()) {
            JsonObject g = r.store.get("goods", goodsId);
            if (g == null) continue;
            for (JsonElement e : arr(g, "categories")) {
                JsonObject c = e.getAsJsonObject();
                cats.putIfAbsent(num(c, "id"), text(c, "name"));
            }
        }
        JsonArray out = new JsonArray();
        for (Map.Entry<Long, String> e : cats.entrySet()) out.add(obj("categoryId", e.getKey(), "categoryName", e.getValue()));
        return obj("categories", out);
    }

    /**
     * Common/ClientOrderRecord (GetOrderRecordRequest): per goods, what the client bought over its
     * valid orders in the date range (how many orders, base units, amount; the last order's price,
     * unit, number and time), filtered by category and key word, deleted/off-sale goods left out on
     * request; paged by cursor/limit, with the totals over all matches (OrderRecordsResult).
     */
    private static Object orderRecord(Req r, OrderSrv.Kind k) {
        JsonObject b = r.body();
        Long partyId = r.lng("clientId"), cat = r.lng("categoryId");
        String from = r.str("startDate"), to = r.str("endDate"), kw = r.str("keywords");
        boolean noDeleted = b.has("filterDelete") && !b.get("filterDelete").isJsonNull() && b.get("filterDelete").getAsBoolean();
        boolean noUnSale = b.has("filterUnSale") && !b.get("filterUnSale").isJsonNull() && b.get("filterUnSale").getAsBoolean();
        JsonObject cart = OrderSrv.cart(r, k);
        Map<Long, JsonObject> rows = new LinkedHashMap<>();
        List<JsonObject> orders = OrderSrv.orders(r, k);
        BigDecimal totalAmount = BigDecimal.ZERO, totalBase = BigDecimal.ZERO;
        for (int i = orders.size() - 1; i >= 0; i--) {
            JsonObject o = orders.get(i);
            String day = text(o, "businessAt");
            if ("canceled".equals(text(o, "orderStatus")) || (partyId != null && num(o, "clientId") != partyId)) continue;
            if (from != null && !from.isEmpty() && day.compareTo(from.substring(0, Math.min(10, from.length()))) < 0) continue;
            if (to != null && !to.isEmpty() && day.compareTo(to.substring(0, Math.min(10, to.length()))) > 0) continue;
            for (JsonElement e : arr(o, "goods")) {
                JsonObject line = e.getAsJsonObject();
                long goodsId = num(line, "goodsId");
                JsonObject g = r.store.get("goods", goodsId);
                if (g == null || !inCategory(g, cat)) continue;
                boolean deleted = g.has("deleted") && g.get("deleted").getAsBoolean();
                boolean offSale = g.has("onSale") && num(g, "onSale") == 0;
                if ((noDeleted && deleted) || (noUnSale && offSale)) continue;
                if (kw != null && !kw.isEmpty() && !String.valueOf(text(g, "goodsName")).contains(kw)
                        && !String.valueOf(text(g, "goodsNumber")).contains(kw)) continue;
                BigDecimal n = OrderSrv.count(line), amount = OrderSrv.amount(line);
                BigDecimal base = n.multiply(OrderSrv.dec(text(line, "conversionNumber")));
                totalAmount = totalAmount.add(amount);
                totalBase = totalBase.add(base);
                JsonObject row = rows.get(goodsId);
                if (row == null) {
                    JsonObject u = OrderSrv.unit(g, num(line, "unitId"));
                    JsonObject inCart = null;
                    for (JsonObject it : OrderSrv.items(r, cart)) if (num(it, "goodsId") == goodsId) inCart = it;
                    JsonArray units = new JsonArray();
                    for (JsonElement ue : arr(g, "units")) units.add(OrderSrv.cartUnit(ue.getAsJsonObject()));
                    row = obj("goodsId", goodsId, "goodsName", text(g, "goodsName"), "customNumber", text(g, "goodsNumber"),
                            "goodsStatus", deleted ? 1 : offSale ? 2 : 0, "inCart", inCart != null,
                            "isMultiAttr", arr(g, "skus").size() > 1, "thumb", OrderSrv.thumb(g), "goodsUnit", units,
                            "price", arr(g, "prices"), "version", 0, "priceTypeId", line.get("priceTypeId"),
                            "lastPriceInfo", obj("priceTypeId", line.get("priceTypeId"), "price", OrderSrv.dec(text(line, "price")),
                                    "unitId", num(u, "unitId"), "unitName", text(u, "unitName")),
                            "lastPurchaseInfo", obj("orderNumbers", 0, "orderBaseUnitNumbers", BigDecimal.ZERO,
                                    "orderAmount", BigDecimal.ZERO, "price", OrderSrv.dec(text(line, "price")),
                                    "unitId", num(u, "unitId"), "unitName", text(u, "unitName"),
                                    "orderTime", text(o, "createdAt"), "number", n));
                    rows.put(goodsId, row);
                }
                JsonObject last = row.getAsJsonObject("lastPurchaseInfo");
                last.addProperty("orderNumbers", last.get("orderNumbers").getAsInt() + 1);
                last.addProperty("orderBaseUnitNumbers", last.get("orderBaseUnitNumbers").getAsBigDecimal().add(base));
                last.addProperty("orderAmount", last.get("orderAmount").getAsBigDecimal().add(amount));
            }
        }
        List<JsonObject> list = new ArrayList<>(rows.values());
        int start = r.str("cursor") == null || r.str("cursor").isEmpty() ? 0 : Integer.parseInt(r.str("cursor"));
        Long limit = r.lng("limit");
        int end = (int) Math.min(list.size(), start + (limit == null || limit <= 0 ? 20 : limit));
        JsonArray goods = new JsonArray();
        for (int i = start; i < end; i++) goods.add(list.get(i));
        return obj("goods", goods, "total", list.size(), "page", obj("endCursor", String.valueOf(end), "hasNextPage", end < list.size()),
                "totalResult", obj("baseUnitNumbers", totalBase, "goodsKinds", list.size(), "orderAmount", totalAmount));
    }

    // ---- an order after it was made ----

    /**
     * Order/Edit (CommonOrderReq): the order's lines go back into the caller's cart, with its client,
     * warehouse and remark, and the cart remembers the order (relOrder): submitting it replaces that
     * order. Answers the cart (CartInfoListBean).
     */
    static Object edit(Req r, OrderSrv.Kind k) {
        JsonObject o = OrderSrv.open(r, k);
        JsonObject cart = OrderSrv.cart(r, k);
        for (JsonObject i : OrderSrv.items(r, cart)) r.store.table("cartItem").remove(num(i, "id"));
        for (JsonElement e : arr(o, "goods")) {
            JsonObject line = e.getAsJsonObject();
            r.store.insert("cartItem", obj("cartId", num(cart, "id"), "goodsId", num(line, "goodsId"),
                    "unitId", num(line, "unitId"), "price", text(line, "price"), "priceTypeId", line.get("priceTypeId"),
                    "remark", text(line, "remark"), "numbers", arr(line, "numbers").deepCopy()));
        }
        cart.addProperty("clientId", num(o, "clientId"));
        cart.addProperty("warehouseId", num(o, "warehouseId"));
        cart.addProperty("remark", text(o, "remark"));
        cart.addProperty("relOrder", num(o, "id"));
        return OrderSrv.cartList(r, cart);
    }

    /**
     * Called by OrderSrv.submit for a cart that edits an order: the old order is voided (stock it
     * moved goes back) and what was paid on it moves to the new one. Answers that paid amount.
     */
    static BigDecimal replace(Req r, OrderSrv.Kind k, JsonObject old, JsonObject now) {
        if ("stocked".equals(text(old, "stockStatus"))) {
            OrderSrv.moveStock(r, old, -k.sign, "修改订单");
            old.addProperty("stockStatus", "unstocked");
        }
        old.addProperty("orderStatus", "canceled");
        log(r, old, "修改订单", "新订单", text(now, "orderNumber"));
        return OrderSrv.dec(text(old, "paidAmount"));
    }

    /** Order/Confirm (CommonOrderReq): an order waiting for confirmation (an online one) is confirmed. */
    private static Object confirm(Req r, OrderSrv.Kind k) {
        JsonObject o = OrderSrv.open(r, k);
        if (!"unconfirmed".equals(text(o, "orderStatus"))) throw bad("订单已确认");
        o.addProperty("orderStatus", "confirm");
        log(r, o, "确认订单");
        return obj("data", String.valueOf(num(o, "id")));
    }

    /** Order/Update (OrderUpdateReq): the order's remark and staff member. */
    static Object update(Req r, OrderSrv.Kind k) {
        JsonObject o = OrderSrv.open(r, k);
        String remark = r.str("remark");
        Long staffId = r.lng("staffId");
        if (remark != null && !remark.equals(text(o, "remark"))) {
            log(r, o, "修改备注", "原备注", text(o, "remark"), "新备注", remark);
            o.addProperty("remark", remark);
        }
        if (staffId != null && staffId != num(o, "staffId")) {
            JsonObject m = staff(r, staffId);
            if (m == null) throw bad("员工不存在");
            log(r, o, "修改业务员", "原业务员", text(o, "staffName"), "新业务员", text(m, "name"));
            o.addProperty("staffId", staffId);
            o.addProperty("staffName", text(m, "name"));
        }
        return obj("data", String.valueOf(num(o, "id")));
    }

    /** Order/UpdateAddress (UpdateAddressRequest): where the order is delivered. */
    private static Object updateAddress(Req r, OrderSrv.Kind k) {
        JsonObject o = OrderSrv.open(r, k);
        String address = r.str("address"), name = r.str("name"), mobile = r.str("mobile");
        if (address == null || address.trim().isEmpty()) throw bad("请输入详细地址");
        if (name == null || name.trim().isEmpty()) throw bad("请输入收货人");
        o.add("address", obj("address", address, "name", name, "mobile", mobile, "areaCode", r.lng("areaCode"),
                "addressId", r.lng("addressId")));
        log(r, o, "修改收货地址", "收货人", name, "联系电话", mobile, "收货地址", address);
        return null;
    }

    // ---- attachments ----

    /** SaveAttachment {orderId, attachments:[{attachmentUrl, filename}]}: files kept with the order. */
    private static Object saveAttachments(Req r, OrderSrv.Kind k) {
        JsonObject o = OrderSrv.order(r, k, r.lng("orderId"));
        JsonArray posted = arr(r.body(), "attachments");
        if (posted.size() == 0) throw bad("请选择附件");
        for (JsonElement e : posted) {
            JsonObject a = e.getAsJsonObject();
            String url = text(a, "attachmentUrl");
            if (url == null || url.isEmpty()) throw bad("附件地址不能为空");
            r.store.insert("attachment", obj("companyId", r.companyId(), "orderId", num(o, "id"), "attachmentUrl", url,
                    "filename", text(a, "filename"), "createdAt", now(r, "yyyy-MM-dd HH:mm:ss")));
            log(r, o, "上传附件", "附件", text(a, "filename") != null ? text(a, "filename") : url);
        }
        return null;
    }

    private static Object attachments(Req r, OrderSrv.Kind k) {
        JsonObject o = OrderSrv.order(r, k, r.lng("orderId"));
        JsonArray out = new JsonArray();
        for (JsonObject a : r.store.list("attachment", x -> num(x, "orderId") == num(o, "id"))) {
            out.add(obj("attachmentId", num(a, "id"), "attachmentUrl", text(a, "attachmentUrl"),
                    "filename", text(a, "filename"), "createdAt", text(a, "createdAt")));
        }
        return obj("attachments", out);
    }

    private static Object deleteAttachment(Req r) {
        Long id = r.lng("attachmentId");
        JsonObject a = id == null ? null : r.store.get("attachment", id);
        if (a == null || num(a, "companyId") != r.companyId()) throw new StubServer.ApiError(StubServer.NOT_FOUND, "附件不存在");
        r.store.table("attachment").remove(id);
        return null;
    }

    // ---- logistics (stock-srv) ----

    private static JsonObject shippedOrder(Req r, Long orderId) {
        JsonObject o = orderId == null ? null : r.store.get("order", orderId);
        if (o == null || num(o, "companyId") != r.companyId()) throw new StubServer.ApiError(StubServer.NOT_FOUND, "订单不存在");
        return o;
    }

    /** logisticsInfos ?orderId: the logistics numbers bound to the order (LogisticsResult). */
    private static Object logisticsInfos(Req r) {
        JsonObject o = shippedOrder(r, r.lng("orderId"));
        JsonArray out = new JsonArray();
        for (JsonObject l : r.store.list("logistics", x -> num(x, "orderId") == num(o, "id"))) {
            out.add(obj("logisticsInfoId", String.valueOf(num(l, "id")), "logisticsCode", text(l, "logisticsCode"),
                    "shipperName", text(l, "shipperName")));
        }
        return obj("logisticsInfo", out);
    }

    /** bindLogisticsCode {logisticsCode, shipperCode, shipperName, orderId}: one logistics number more on the order. */
    private static Object bindLogistics(Req r) {
        JsonObject o = shippedOrder(r, r.lng("orderId"));
        String code = r.str("logisticsCode"), shipper = r.str("shipperName");
        if (code == null || code.trim().isEmpty()) throw bad("请输入物流单号");
        if (shipper == null || shipper.trim().isEmpty()) throw bad("请选择物流公司");
        if (r.store.first("logistics", x -> num(x, "orderId") == num(o, "id") && code.trim().equals(text(x, "logisticsCode"))) != null) {
            throw bad("该物流单号已添加");
        }
        r.store.insert("logistics", obj("companyId", r.companyId(), "orderId", num(o, "id"), "logisticsCode", code.trim(),
                "shipperCode", r.str("shipperCode"), "shipperName", shipper));
        log(r, o, "添加物流", "物流公司", shipper, "物流单号", code.trim());
        return null;
    }

    /** The carriers the server knows, each with the form of its waybill numbers. */
    private static final String[][] CARRIERS = {
            {"SF", "顺丰速运", "SF\\d{12,13}"},
            {"JD", "京东快递", "JD[A-Z0-9]{11,13}"},
            {"YTO", "圆通速递", "YT\\d{13,15}"},
            {"EMS", "EMS", "E[A-Z]\\d{9}CN|1\\d{12}"},
            {"ZTO", "中通快递", "[2-9]\\d{11}|[2-9]\\d{13}"},
            {"STO", "申通快递", "[2-9]\\d{12}"},
            {"YD", "韵达快递", "[2-9]\\d{12}|[2-9]\\d{14}"},
    };

    /** businessOrderHandle {logisticsCode}: the carriers whose waybill numbers look like this one (IdentifyLogisticsResult). */
    private static Object identifyLogistics(Req r) {
        String code = r.str("logisticsCode");
        if (code == null || code.trim().isEmpty()) throw bad("请输入物流单号");
        String c = code.trim().toUpperCase();
        JsonArray shippers = new JsonArray();
        for (String[] carrier : CARRIERS) {
            if (c.matches(carrier[2])) shippers.add(obj("shipperCode", carrier[0], "shipperName", carrier[1]));
        }
        return obj("logisticsCode", code.trim(), "shippers", shippers);
    }

    /** unBindLogisticsCode {logisticsInfoId, orderId}. */
    private static Object unbindLogistics(Req r) {
        JsonObject o = shippedOrder(r, r.lng("orderId"));
        Long id = r.lng("logisticsInfoId");
        JsonObject l = id == null ? null : r.store.get("logistics", id);
        if (l == null || num(l, "orderId") != num(o, "id")) throw new StubServer.ApiError(StubServer.NOT_FOUND, "物流信息不存在");
        r.store.table("logistics").remove(id);
        log(r, o, "删除物流", "物流公司", text(l, "shipperName"), "物流单号", text(l, "logisticsCode"));
        return null;
    }

    /**
     * Common/ClientOrderCategory (GetClientOrderCategoryRequest): the categories of the goods the client bought
     * over its valid orders in the date range (deleted/off-sale goods left out on request), as the order
     * record's category tabs (GoodsCategory: categoryId, categoryName, parentId).
     */
    private static Object orderCategories(Req r, OrderSrv.Kind k) {
        JsonObject b = r.body();
        boolean noDeleted = b.has("filterDelete") && !b.get("filterDelete").isJsonNull() && b.get("filterDelete").getAsBoolean();
        boolean noUnSale = b.has("filterUnSale") && !b.get("filterUnSale").isJsonNull() && b.get("filterUnSale").getAsBoolean();
        return obj("categories", categoriesBought(r, k, r.lng("clientId"), r.str("startDate"), r.str("endDate"), noDeleted, noUnSale));
    }

    /**
     * General/OrderGoodsHistoryCategories (orderType): the categories of the goods the client of the caller's cart of
     * that kind bought over its valid orders (none for a cart with no client), as the category tabs of 选择商品's 最近订购.
     */
    private static Object historyCategories(Req r, OrderSrv.Kind k) {
        long partyId = num(OrderSrv.cart(r, k), "clientId");
        return obj("categories", partyId == 0 ? new JsonArray() : categoriesBought(r, k, partyId, null, null, false, false));
    }

    /** The categories (GoodsCategory) of the goods in the valid orders of [partyId] (any when null) from [from] to [to]. */
    private static JsonArray categoriesBought(Req r, OrderSrv.Kind k, Long partyId, String from, String to, boolean noDeleted, boolean noUnSale) {
        Map<Long, JsonObject> cats = new LinkedHashMap<>();
        for (JsonObject o : OrderSrv.orders(r, k)) {
            String day = text(o, "businessAt");
            if ("canceled".equals(text(o, "orderStatus")) || (partyId != null && num(o, "clientId") != partyId)) continue;
            if (from != null && !from.isEmpty() && day.compareTo(from.substring(0, Math.min(10, from.length()))) < 0) continue;
            if (to != null && !to.isEmpty() && day.compareTo(to.substring(0, Math.min(10, to.length()))) > 0) continue;
            for (JsonElement e : arr(o, "goods")) {
                JsonObject g = r.store.get("goods", num(e.getAsJsonObject(), "goodsId"));
                if (g == null) continue;
                if (noDeleted && g.has("deleted") && g.get("deleted").getAsBoolean()) continue;
                if (noUnSale && g.has("onSale") && num(g, "onSale") == 0) continue;
                for (JsonElement ce : arr(g, "categories")) {
                    JsonObject c = ce.getAsJsonObject();
                    JsonArray path = arr(c, "path");
                    cats.putIfAbsent(num(c, "id"), obj("categoryId", num(c, "id"), "categoryName", text(c, "name"),
                            "parentId", path.size() > 0 ? path.get(path.size() - 1).getAsLong() : 0, "childrenCount", 0));
                }
            }
        }
        JsonArray out = new JsonArray();
        for (JsonObject c : cats.values()) out.add(c);
        return out;
    }
}
