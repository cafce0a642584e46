/*
 * Part of the stand-in backend server (see StubServer): web/order-srv — the sales cart (Cart) and
 * the purchase cart (PurchaseCart) of each user, and the sales (Order) and purchase
 * (PurchaseOrder) orders checked out from them. A cart item keeps what the app posted
 * (GoodsInCartBean: goods, unit, price, a number per SKU); the cart's totals, an order's amounts,
 * what is paid and owed are computed from those. Submitting with stockOut, or DoStock later, moves
 * the stock (GoodsSrv.change): a sales order takes it out of the order's warehouse, a purchase
 * order puts it in; cancelling a stocked order moves it back.
 */
package server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import static server.StubServer.Access.COMPANY;
import static server.Store.num;
import static server.Store.obj;
import static server.Store.text;

final class OrderSrv {
    static final String O = "web/order-srv/";

    /** Sales or purchase: the path segments, the app's orderType, how an order moves stock. */
    enum Kind {
        SALES("sales", "Cart", "Order", "XS", "client", "散客", -1, "销售出库"),
        PURCHASE("purchase", "PurchaseCart", "PurchaseOrder", "CG", "supplier", "其他供应商", 1, "采购入库");

        final String type, cart, order, prefix, party, walkIn, stockRemark;
        final int sign;

        Kind(String type, String cart, String order, String prefix, String party, String walkIn, int sign, String stockRemark) {
            this.type = type;
            this.cart = cart;
            this.order = order;
            this.prefix = prefix;
            this.party = party;
            this.walkIn = walkIn;
            this.sign = sign;
            this.stockRemark = stockRemark;
        }

        /** The word of a payment on the kind's orders: the store receives (收款) on a sale, pays (付款) on a purchase. */
        String pays() { return this == PURCHASE ? "付款" : "收款"; }

        static Kind of(String orderType) {
            return "purchase".equals(orderType) ? PURCHASE : SALES;
        }
    }

    static void register(StubServer s) {
        for (Kind k : Kind.values()) {
            String c = k.cart + "/", o = k.order + "/";
            s.on("POST", O + "v3/" + c + "SaveGoods", COMPANY, r -> saveGoods(r, k));
            s.on("POST", O + "v1/" + c + "DeleteGoods", COMPANY, r -> deleteGoods(r, k));
            s.on("POST", O + "v1/" + c + "Clear", COMPANY, r -> clear(r, k));
            s.on("GET", O + "v1/" + c + "Info", COMPANY, r -> cartList(r, cart(r, k)));
            s.on("POST", O + "v1/" + c + "SwitchClient", COMPANY, r -> switchClient(r, k));
            s.on("POST", O + "v1/" + c + "SwitchPrice", COMPANY, r -> switchPrice(r, k));
            s.on("POST", O + "v2/" + c + "SwitchWarehouse", COMPANY, r -> switchWarehouse(r, k));
            s.on("POST", O + "v1/" + c + "SaveRemark", COMPANY, r -> saveRemark(r, k));
            s.on("POST", O + "v2/" + c + "Checkout", COMPANY, r -> checkout(r, k));
            s.on("POST", O + "v1/" + o + "Submit", COMPANY, r -> submit(r, k));
            s.on("POST", O + "v1/" + o + "List", COMPANY, r -> list(r, k));
            s.on("POST", O + "v1/" + o + "AggregationList", COMPANY, r -> list(r, k));
            s.on("GET", O + "v1/" + o + "Detail", COMPANY, r -> orderBean(r, order(r, k, r.lng("orderId"))));
            s.on("GET", O + "v1/" + o + "OrderGoods", COMPANY, r -> orderGoods(r, order(r, k, r.lng("orderId"))));
            s.on("POST", O + "v1/" + o + "Receive", COMPANY, r -> receive(r, k));
            s.on("POST", O + "v1/" + o + "Cancel", COMPANY, r -> cancel(r, k));
            s.on("POST", O + "v1/" + o + "DoStock", COMPANY, r -> doStock(r, k));
            s.on("POST", O + "v1/" + o + "Finish", COMPANY, r -> finish(r, k));
            s.on("POST", O + "v2/" + o + "SwitchWarehouse", COMPANY, r -> switchOrderWarehouse(r, k));
        }
        s.on("GET", O + "v1/PurchaseCart/GetPriceTypeList", COMPANY, OrderSrv::priceTypes);
        s.on("POST", O + "v1/Order/Statistics", COMPANY, OrderSrv::statistics);
        s.on("POST", "web/finance-srv/v0/ledger/listByCompanyId", COMPANY, OrderSrv::ledgerAccounts);
        s.on("GET", O + "v1/Common/GoodsInCart", COMPANY, OrderSrv::goodsInCart);
        s.on("POST", O + "v1/Common/GoodsListInCart", COMPANY, OrderSrv::goodsListInCart);
        s.on("POST", "web/goods-srv/v1/search/OrderDetailInfo", COMPANY, OrderSrv::orderDetailInfo);
        s.on("POST", O + "v3/cart/BatchActionItems", COMPANY, OrderSrv::batchActionItems);
    }

    static StubServer.ApiError bad(String detail) {
        return new StubServer.ApiError(StubServer.BAD_REQUEST, detail);
    }

    static JsonArray arr(JsonObject o, String key) {
        JsonElement e = o.get(key);
        return e != null && e.isJsonArray() ? e.getAsJsonArray() : new JsonArray();
    }

    static BigDecimal dec(String s) {
        if (s == null || s.trim().isEmpty()) return BigDecimal.ZERO;
        try {
            return new BigDecimal(s.trim());
        } catch (NumberFormatException e) {
            throw bad("不是数字: " + s);
        }
    }

    static BigDecimal dec(JsonObject o, String key) {
        JsonElement e = o.get(key);
        return e == null || e.isJsonNull() ? BigDecimal.ZERO : dec(e.getAsString());
    }

    /** Amounts go out with two decimals. */
    static String money(BigDecimal d) {
        return d.setScale(2, RoundingMode.HALF_UP).toPlainString();
    }

    static String plain(BigDecimal d) {
        return d.signum() == 0 ? "0" : d.stripTrailingZeros().toPlainString();
    }

    static String now(Req r, String pattern) {
        return StubServer.format(pattern, r.server.now());
    }

    // ---- carts ----

    /** The caller's cart of this kind (one per user, store and kind), made on first use. */
    static JsonObject cart(Req r, Kind k) {
        JsonObject c = r.store.first("cart", x -> num(x, "companyId") == r.companyId()
                && num(x, "accountId") == r.accountId() && k.type.equals(text(x, "orderType")));
        return c != null ? c : r.store.insert("cart", obj("companyId", r.companyId(), "accountId", r.accountId(),
                "orderType", k.type, "clientId", 0, "remark", ""));
    }

    static List<JsonObject> items(Req r, JsonObject cart) {
        return r.store.list("cartItem", i -> num(i, "cartId") == num(cart, "id"));
    }

    static JsonObject goodsRow(Req r, long goodsId) {
        JsonObject g = r.store.get("goods", goodsId);
        if (g == null || num(g, "companyId") != r.companyId()) throw new StubServer.ApiError(StubServer.NOT_FOUND, "商品不存在");
        return g;
    }

    static boolean deleted(JsonObject g) {
        return g.has("deleted") && g.get("deleted").getAsBoolean();
    }

    static JsonObject unit(JsonObject g, long unitId) {
        JsonArray units = arr(g, "units");
        for (JsonElement e : units) if (num(e.getAsJsonObject(), "unitId") == unitId) return e.getAsJsonObject();
        return units.size() > 0 ? units.get(0).getAsJsonObject() : obj("unitId", 0, "unitName", "", "conversionNumber", 1);
    }

    private static String skuName(JsonObject g, long skuId) {
        for (JsonElement e : arr(g, "skus")) {
            JsonObject s = e.getAsJsonObject();
            if (num(s, "skuId") != skuId) continue;
            List<String> names = new ArrayList<>();
            for (JsonElement p : arr(s, "skuProperties")) names.add(text(p.getAsJsonObject(), "optionName"));
            return String.join("/", names);
        }
        throw bad("商品规格不存在: " + skuId);
    }

    /** The goods' price for a price type and unit, or null when it has none. */
    static String goodsPrice(JsonObject g, long priceTypeId, long unitId) {
        for (JsonElement e : arr(g, "prices")) {
            JsonObject p = e.getAsJsonObject();
            if (num(p, "priceTypeId") == priceTypeId && num(p, "unitId") == unitId) return text(p, "price");
        }
        return null;
    }

    /** Sum of an item's SKU numbers (in the item's unit). */
    static BigDecimal count(JsonObject item) {
        BigDecimal n = BigDecimal.ZERO;
        for (JsonElement e : arr(item, "numbers")) n = n.add(dec(e.getAsJsonObject(), "number"));
        return n;
    }

    static BigDecimal amount(JsonObject item) {
        return dec(text(item, "price")).multiply(count(item));
    }

    /** The client (sales) or supplier (purchase) row of a cart or order, or null for the walk-in one. */
    static JsonObject party(Req r, Kind k, long id) {
        if (id == 0) return null;
        JsonObject p = r.store.get(k.party, id);
        if (p == null || num(p, "companyId") != r.companyId()) throw new StubServer.ApiError(StubServer.NOT_FOUND,
                k == Kind.SALES ? "客户不存在" : "供应商不存在");
        return p;
    }

    static String partyName(Req r, Kind k, long id) {
        JsonObject p = party(r, k, id);
        if (p == null) return k.walkIn;
        String n = text(p, k == Kind.SALES ? "clientName" : "supplierName");
        return n != null ? n : text(p, "name");
    }

    /** What the party owes (sales) or is owed (purchase) over its valid orders. */
    private static BigDecimal owed(Req r, Kind k, long partyId) {
        BigDecimal owe = BigDecimal.ZERO;
        if (partyId == 0) return owe;
        for (JsonObject o : orders(r, k)) {
            if (num(o, "clientId") == partyId && !"canceled".equals(text(o, "orderStatus"))) owe = owe.add(dec(o, "oweAmount"));
        }
        return owe;
    }

    static JsonObject warehouse(Req r, long id) {
        JsonObject w = r.store.get("warehouse", id);
        if (w == null || num(w, "companyId") != r.companyId()) throw new StubServer.ApiError(StubServer.NOT_FOUND, "仓库不存在");
        return w;
    }

    /** The cart's warehouse, else the store's default one. */
    static long cartWarehouse(Req r, JsonObject cart) {
        if (num(cart, "warehouseId") != 0) return num(cart, "warehouseId");
        List<JsonObject> whs = r.store.ofCompany("warehouse", r.companyId());
        for (JsonObject w : whs) if (num(w, "isDefault") == 1) return num(w, "id");
        if (whs.isEmpty()) throw bad("请先创建仓库");
        return num(whs.get(0), "id");
    }

    static JsonObject cartUnit(JsonObject u) {
        return obj("unitId", num(u, "unitId"), "unitName", text(u, "unitName"), "conversionNumber", u.get("conversionNumber"));
    }

    /** BuyInfo of a cart item (or an order line). */
    private static JsonObject buyInfo(JsonObject item, JsonObject g, Kind k) {
        JsonObject u = cartUnit(unit(g, num(item, "unitId")));
        return obj("itemId", String.valueOf(num(item, "id")), "number", plain(count(item)), "price", text(item, "price"),
                "formatPrice", money(dec(text(item, "price"))), "unit", u, "goodsId", num(item, "goodsId"),
                "numbers", arr(item, "numbers"), "orderType", k.type,
                "priceTypeId", item.has("priceTypeId") ? item.get("priceTypeId") : null, "remark", text(item, "remark"));
    }

    private static JsonObject goodsInCartBean(JsonObject item, JsonObject g, Kind k) {
        JsonObject b = buyInfo(item, g, k);
        b.addProperty("number", count(item));
        b.addProperty("unitId", num(item, "unitId"));
        b.remove("formatPrice");
        return b;
    }

    static String thumb(JsonObject g) {
        JsonArray res = arr(g, "resources");
        return res.size() == 0 ? null : text(res.get(0).getAsJsonObject(), "url");
    }

    /** CartGoodsBean of a cart item or an order line. */
    private static JsonObject cartGoods(Req r, JsonObject item, Kind k) {
        JsonObject g = r.store.get("goods", num(item, "goodsId"));
        if (g == null) g = obj("goodsName", text(item, "goodsName"), "units", arr(item, "units"));
        JsonObject u = unit(g, num(item, "unitId"));
        JsonArray unitList = new JsonArray();
        for (JsonElement e : arr(g, "units")) unitList.add(cartUnit(e.getAsJsonObject()));
        // goodsStatus as the cart screens read it: 1 deleted, 2 off sale, 0 orderable
        int status = deleted(g) ? 1 : k == Kind.SALES && g.has("onSale") && num(g, "onSale") == 0 ? 2 : 0;
        JsonArray statuses = new JsonArray();
        if (status != 0) statuses.add(status);
        return obj("buyInfo", buyInfo(item, g, k), "goodsId", num(item, "goodsId"), "goodsName", text(g, "goodsName"),
                "customNumber", text(g, "goodsNumber"), "isMulti", arr(g, "skus").size() > 1, "thumb", thumb(g),
                "remark", text(item, "remark"), "unitName", text(u, "unitName"), "unit", cartUnit(u), "unitList", unitList,
                "goodsStatus", status, "goodsStatusList", statuses, "cost", text(g, "purchasePrice"));
    }

    /** CartInfo: the cart's party (with the time of its last valid order), warehouse and totals. */
    static JsonObject cartInfo(Req r, JsonObject cart) {
        Kind k = Kind.of(text(cart, "orderType"));
        List<JsonObject> items = items(r, cart);
        BigDecimal amount = BigDecimal.ZERO, number = BigDecimal.ZERO;
        Set<Long> goods = new LinkedHashSet<>();
        for (JsonObject i : items) {
            amount = amount.add(amount(i));
            number = number.add(count(i));
            goods.add(num(i, "goodsId"));
        }
        long partyId = num(cart, "clientId");
        JsonObject p = party(r, k, partyId);
        long wh = cartWarehouse(r, cart);
        JsonObject rel = num(cart, "relOrder") == 0 ? null : r.store.get("order", num(cart, "relOrder"));
        String last = p == null ? null : orders(r, k).stream().filter(o -> num(o, "clientId") == partyId
                && !"canceled".equals(text(o, "orderStatus"))).map(o -> text(o, "createdAt")).max(String::compareTo).orElse(null);
        // the app shows clientName-companyName: the party's name and its contact, as the empty cart's account reads them
        JsonObject info = obj("clientId", partyId, "clientName", partyName(r, k, partyId), "lastOrderTime", last,
                "companyName", p == null ? null : text(p, "name"), "debit", money(owed(r, k, partyId)),
                "goodsAmount", money(amount), "goodsAmountStr", money(amount), "goodsKind", goods.size(),
                "priceTypeId", cart.get("priceTypeId"), "clientPriceTypeId", p == null ? null : p.get("priceTypeId"),
                "relOrder", rel == null ? null : num(rel, "id"), "relOrderNumber", rel == null ? null : text(rel, "orderNumber"),
                "totalGoodsNumber", plain(number), "remark", text(cart, "remark"),
                "warehouseId", wh, "warehouseName", text(warehouse(r, wh), "name"));
        if (p != null) info.add("account", PurchaseSrv.account(r, k, p));
        return info;
    }

    /** CartInfoListBean: the cart's goods (newest first, paged by limit/after) and its CartInfo. */
    static Object cartList(Req r, JsonObject cart) {
        Kind k = Kind.of(text(cart, "orderType"));
        List<JsonObject> items = items(r, cart);
        int from = r.str("after") == null ? 0 : Integer.parseInt(r.str("after"));
        Long limit = r.lng("limit");
        int to = limit == null ? items.size() : (int) Math.min(items.size(), from + limit);
        JsonArray list = new JsonArray();
        for (int i = items.size() - 1 - from; i >= items.size() - to; i--) list.add(cartGoods(r, items.get(i), k));
        return obj("goods", obj("list", list, "totalCount", items.size(),
                "pageInfo", obj("endCursor", String.valueOf(to), "hasNextPage", to < items.size())), "info", cartInfo(r, cart));
    }

    /**
     * SaveGoods (GoodsInCartBean): sets a goods item's numbers per SKU, unit and price in the cart
     * (the item given by itemId, else the goods' item in that unit, else a new one); all numbers
     * 0 takes the item out. Answers the cart's CartInfo with the item's buyInfo.
     */
    private static Object saveGoods(Req r, Kind k) {
        JsonObject b = r.body();
        JsonObject cart = cart(r, k);
        Long goodsId = r.lng("goodsId");
        if (goodsId == null) throw bad("请选择商品");
        JsonObject g = goodsRow(r, goodsId);
        if (deleted(g)) throw bad("商品已删除");
        if (k == Kind.SALES && g.has("onSale") && num(g, "onSale") == 0) throw bad("商品已停售");
        long unitId = r.lng("unitId") != null ? r.lng("unitId") : num(unit(g, 0), "unitId");
        unit(g, unitId);
        JsonArray numbers = new JsonArray();
        BigDecimal total = BigDecimal.ZERO;
        JsonArray posted = arr(b, "numbers");
        if (posted.size() == 0 && b.has("number") && !b.get("number").isJsonNull()) {
            posted.add(obj("skuId", num(arr(g, "skus").get(0).getAsJsonObject(), "skuId"), "number", b.get("number")));
        }
        for (JsonElement e : posted) {
            JsonObject n = e.getAsJsonObject();
            BigDecimal v = dec(n, "number");
            if (v.signum() < 0) throw bad("数量不能小于0");
            if (v.signum() == 0) continue;
            long skuId = num(n, "skuId");
            numbers.add(obj("skuId", skuId, "skuName", skuName(g, skuId), "number", v));
            total = total.add(v);
        }
        String itemId = r.str("itemId");
        JsonObject item = null;
        for (JsonObject i : items(r, cart)) {
            if (itemId != null ? String.valueOf(num(i, "id")).equals(itemId)
                    : num(i, "goodsId") == goodsId && num(i, "unitId") == unitId) item = i;
        }
        if (itemId != null && item == null) throw bad("购物车中没有该商品");
        if (total.signum() == 0) {
            if (item != null) r.store.table("cartItem").remove(num(item, "id"));
            JsonObject info = cartInfo(r, cart);
            info.addProperty("goodsId", goodsId);
            return info;
        }
        Long priceTypeId = r.lng("priceTypeId");
        String price = r.str("price");
        if (price == null && priceTypeId != null) price = goodsPrice(g, priceTypeId, unitId);
        if (price == null) throw bad("请输入价格");
        if (dec(price).signum() < 0) throw bad("价格不能小于0");
        if (item == null) item = r.store.insert("cartItem", obj("cartId", num(cart, "id"), "goodsId", goodsId));
        item.addProperty("unitId", unitId);
        item.addProperty("price", plain(dec(price)));
        item.addProperty("priceTypeId", priceTypeId);
        item.addProperty("remark", r.str("remark"));
        item.add("numbers", numbers);
        // the goods as the user saw them: checkout reports goods edited since (changeGoods)
        item.addProperty("goodsUpdatedAt", text(g, "updatedAt"));
        JsonObject info = cartInfo(r, cart);
        info.addProperty("goodsId", goodsId);
        info.add("buyInfo", buyInfo(item, g, k));
        return info;
    }

    private static Object deleteGoods(Req r, Kind k) {
        JsonObject cart = cart(r, k);
        String itemId = r.required("itemId", "要删除的商品");
        boolean found = false;
        for (JsonObject i : items(r, cart)) {
            if (String.valueOf(num(i, "id")).equals(itemId)) {
                r.store.table("cartItem").remove(num(i, "id"));
                found = true;
            }
        }
        if (!found) throw bad("购物车中没有该商品");
        return cartInfo(r, cart);
    }

    private static void empty(Req r, JsonObject cart) {
        for (JsonObject i : items(r, cart)) r.store.table("cartItem").remove(num(i, "id"));
        cart.addProperty("remark", "");
        cart.remove("relOrder");
    }

    private static Object clear(Req r, Kind k) {
        JsonObject cart = cart(r, k);
        empty(r, cart);
        return cartInfo(r, cart);
    }

    /** SwitchClient (CartInfoReq.businessId): the cart's client or supplier; 0 = the walk-in one. */
    private static Object switchClient(Req r, Kind k) {
        JsonObject cart = cart(r, k);
        Long id = r.lng("businessId");
        long partyId = id == null ? 0 : id;
        JsonObject p = party(r, k, partyId);
        cart.addProperty("clientId", partyId);
        if (p != null && p.has("priceTypeId") && !p.get("priceTypeId").isJsonNull()) reprice(r, cart, num(p, "priceTypeId"));
        return cartList(r, cart);
    }

    /** The cart's price type: goods already in the cart keep their prices, goods added after take this type's price. */
    private static void reprice(Req r, JsonObject cart, long priceTypeId) {
        cart.addProperty("priceTypeId", priceTypeId);
    }

    private static Object switchPrice(Req r, Kind k) {
        JsonObject cart = cart(r, k);
        Long pt = r.lng("priceTypeId");
        if (pt == null) throw bad("请选择价格类型");
        JsonObject t = r.store.get("priceType", pt);
        boolean cost = k == Kind.PURCHASE && (pt == ConfigSrv.COST_PRICE || pt == -1 && num(cart, "clientId") != 0);
        if (!cost && (t == null || num(t, "companyId") != r.companyId())) throw new StubServer.ApiError(StubServer.NOT_FOUND, "价格类型不存在");
        reprice(r, cart, pt);
        return cartList(r, cart);
    }

    private static Object switchWarehouse(Req r, Kind k) {
        JsonObject cart = cart(r, k);
        Long wh = r.lng("warehouseId");
        if (wh == null) throw bad("请选择仓库");
        warehouse(r, wh);
        cart.addProperty("warehouseId", wh);
        return cartInfo(r, cart);
    }

    private static Object saveRemark(Req r, Kind k) {
        JsonObject cart = cart(r, k);
        String remark = r.str("remark");
        cart.addProperty("remark", remark == null ? "" : remark);
        return obj("remark", text(cart, "remark"));
    }

    /**
     * The price types a purchase cart can switch to: 上次价 (LASTTIME_PRICE, the goods' last price from a named supplier,
     * not the walk-in one), 成本价 (the cart's default) and the store's (GoodsSrv.priceTypes).
     */
    private static Object priceTypes(Req r) {
        JsonArray prices = new JsonArray();
        if (num(cart(r, Kind.PURCHASE), "clientId") != 0) {
            prices.add(obj("priceTypeId", -1, "priceName", "上次价", "isDefault", false, "enabled", true));
        }
        prices.add(obj("priceTypeId", ConfigSrv.COST_PRICE, "priceName", "成本价", "isDefault", false, "enabled", true));
        for (JsonObject p : GoodsSrv.priceTypes(r)) {
            prices.add(obj("priceTypeId", num(p, "id"), "priceName", text(p, "priceName"), "isDefault", p.get("isDefault"),
                    "enabled", p.get("enabled")));
        }
        return obj("prices", prices, "totalCount", prices.size());
    }

    /** The store's ledger accounts (finance); a store starts with its cash account (cardType 1). */
    private static List<JsonObject> ledgerRows(Req r) {
        List<JsonObject> rows = r.store.ofCompany("ledger", r.companyId());
        if (rows.isEmpty()) {
            rows.add(r.store.insert("ledger", obj("companyId", r.companyId(), "ledgerName", "现金", "cardType", "1",
                    "status", "1")));
        }
        return rows;
    }

    private static JsonArray ledgers(Req r) {
        JsonArray out = new JsonArray();
        for (JsonObject l : ledgerRows(r)) out.add(obj("ledgerId", num(l, "id"), "ledgerName", text(l, "ledgerName")));
        return out;
    }

    /** finance-srv ledger/listByCompanyId (AccountReq): the accounts the cashier screens pay into (LedgerAccount). */
    private static Object ledgerAccounts(Req r) {
        JsonArray out = new JsonArray();
        for (JsonObject l : ledgerRows(r)) {
            out.add(obj("ledgerId", num(l, "id"), "ledgerName", text(l, "ledgerName"), "cardType", text(l, "cardType"),
                    "companyId", r.companyId(), "status", text(l, "status"), "isCustom", false));
        }
        return out;
    }

    /** Goods of the cart that can't be ordered any more (deleted, or off sale in a sales cart). */
    private static JsonArray invalidGoods(Req r, Kind k, List<JsonObject> items) {
        JsonArray out = new JsonArray();
        for (JsonObject i : items) {
            JsonObject g = r.store.get("goods", num(i, "goodsId"));
            if (g == null || deleted(g) || (k == Kind.SALES && g.has("onSale") && num(g, "onSale") == 0)) out.add(goodsRef(i, g));
        }
        return out;
    }

    /** Goods of the cart edited since the user last put them in it. */
    private static JsonArray changedGoods(Req r, List<JsonObject> items) {
        JsonArray out = new JsonArray();
        for (JsonObject i : items) {
            JsonObject g = r.store.get("goods", num(i, "goodsId"));
            if (g == null || deleted(g) || !i.has("goodsUpdatedAt")) continue;
            if (!java.util.Objects.equals(text(i, "goodsUpdatedAt"), text(g, "updatedAt"))) out.add(goodsRef(i, g));
        }
        return out;
    }

    private static JsonObject goodsRef(JsonObject item, JsonObject g) {
        JsonArray skus = new JsonArray();
        for (JsonElement e : arr(item, "numbers")) skus.add(obj("skuId", num(e.getAsJsonObject(), "skuId"), "skuName", text(e.getAsJsonObject(), "skuName")));
        return obj("goodsId", num(item, "goodsId"), "goodsName", g == null ? null : text(g, "goodsName"), "skus", skus);
    }

    /**
     * Sales goods priced below the store's sale-order price limit (ConfigSrv: a price type, or cost; none when
     * unlimited): the goods' price of that type in the item's unit, or its purchase price times the unit's conversion.
     */
    private static JsonArray belowPriceLimit(Req r, List<JsonObject> items) {
        JsonArray out = new JsonArray();
        long limitType = num(ConfigSrv.settings(r.store, r.companyId()), "saleOrderLimitPriceTypeId");
        if (limitType == ConfigSrv.UNLIMITED_PRICE) return out;
        for (JsonObject i : items) {
            JsonObject g = r.store.get("goods", num(i, "goodsId"));
            if (g == null) continue;
            String limit = limitType != ConfigSrv.COST_PRICE ? goodsPrice(g, limitType, num(i, "unitId"))
                    : text(g, "purchasePrice") == null ? null : plain(dec(text(g, "purchasePrice"))
                    .multiply(BigDecimal.valueOf(unit(g, num(i, "unitId")).get("conversionNumber").getAsDouble())));
            if (limit != null && dec(text(i, "price")).compareTo(dec(limit)) < 0) out.add(goodsRef(i, g));
        }
        return out;
    }

    /** The store's sale setting as the app saved it (SaleSetting; {} until it saves one). */
    private static JsonObject saleSetting(Req r) {
        return setting(r, "saleSetting");
    }

    /** A section of the store's settings as the app saved it (SaleSetting, ProcurementSetting; {} until it saves one). */
    private static JsonObject setting(Req r, String section) {
        String v = text(ConfigSrv.settings(r.store, r.companyId()), section);
        return v == null ? new JsonObject() : JsonParser.parseString(v).getAsJsonObject();
    }

    /** Checkout (CheckoutReq): the cashier's figures for the cart. */
    private static Object checkout(Req r, Kind k) {
        JsonObject cart = cart(r, k);
        List<JsonObject> items = items(r, cart);
        if (items.isEmpty()) throw bad(k == Kind.SALES ? "购物车为空，请先添加商品" : "进货车为空，请先添加商品");
        BigDecimal amount = BigDecimal.ZERO;
        for (JsonObject i : items) amount = amount.add(amount(i));
        long partyId = num(cart, "clientId");
        JsonObject p = party(r, k, partyId);
        JsonObject account = r.store.get("account", r.accountId());
        return obj("goodsAmount", money(amount), "paidAmount", money(BigDecimal.ZERO), "unpaidAmount", money(amount),
                "balance", money(p == null ? BigDecimal.ZERO : dec(p, "balance")), "oweAmount", money(owed(r, k, partyId)),
                "ledgers", ledgers(r), "staffId", r.accountId(), "staffName", account == null ? null : text(account, "name"),
                "changeGoods", changedGoods(r, items), "invalidGoods", invalidGoods(r, k, items),
                "sellPriceListGoods", k == Kind.SALES ? belowPriceLimit(r, items) : new JsonArray(),
                "orderInStepLibrary", "T".equals(text(setting(r, "procurementSetting"), "orderInStepLibrary")),
                "orderOutStepLibrary", "T".equals(text(saleSetting(r), "orderOutStepLibrary")), "businessAt", now(r, "yyyy-MM-dd"));
    }

    // ---- orders ----

    static List<JsonObject> orders(Req r, Kind k) {
        return r.store.list("order", o -> num(o, "companyId") == r.companyId() && k.type.equals(text(o, "orderType")));
    }

    static JsonObject order(Req r, Kind k, Long id) {
        JsonObject o = id == null ? null : r.store.get("order", id);
        if (o == null || num(o, "companyId") != r.companyId() || !k.type.equals(text(o, "orderType"))) {
            throw new StubServer.ApiError(StubServer.NOT_FOUND, "订单不存在");
        }
        return o;
    }

    /** Moves the order's goods into (dir 1) or out of (dir -1) its warehouse, in base units. */
    static void moveStock(Req r, JsonObject o, int dir, String remark) {
        for (JsonElement e : arr(o, "goods")) {
            JsonObject line = e.getAsJsonObject();
            double conv = line.get("conversionNumber").getAsDouble();
            for (JsonElement ne : arr(line, "numbers")) {
                JsonObject n = ne.getAsJsonObject();
                GoodsSrv.change(r, num(line, "goodsId"), num(n, "skuId"), num(o, "warehouseId"),
                        dir * n.get("number").getAsDouble() * conv, true, remark + " " + text(o, "orderNumber"),
                        dir > 0 ? 4 : 3);
            }
        }
    }

    private static void pay(JsonObject o, BigDecimal paid) {
        BigDecimal total = dec(o, "orderAmount");
        o.addProperty("paidAmount", money(paid));
        o.addProperty("oweAmount", money(total.subtract(paid)));
        o.addProperty("payStatus", paid.compareTo(total) >= 0 ? "paid" : "owe");
    }

    /** The posted receive (amount + ledger), checked; nothing is received by a scan-code payment. */
    private static BigDecimal received(Req r, Kind k, JsonObject b) {
        if (PaySrv.scanCode(r)) return BigDecimal.ZERO;
        JsonObject rc = b.has("receive") && b.get("receive").isJsonObject() ? b.getAsJsonObject("receive") : null;
        BigDecimal paid = rc == null ? BigDecimal.ZERO : dec(rc, "amount");
        if (paid.signum() < 0) throw bad(k.pays() + "金额不能小于0");
        if (paid.signum() > 0) {
            JsonObject l = r.store.get("ledger", num(rc, "ledgerId"));
            if (l == null || num(l, "companyId") != r.companyId()) throw bad("请选择结算账户");
        }
        return paid;
    }

    /**
     * Keeps on an order's log entry of a payment its receipt (sales) or payment (purchase) number and the ledger the
     * posted receive went into (none when nothing was received there, as when the balance paid it all).
     */
    private static void paidInto(Req r, Kind k, JsonObject entry, JsonObject b) {
        JsonObject l = received(r, k, b).signum() > 0 ? r.store.get("ledger", num(b.getAsJsonObject("receive"), "ledgerId")) : null;
        entry.addProperty("tradeNo", ClientSrv.tradeNo(r, k == Kind.SALES ? ClientSrv.Side.CLIENT : ClientSrv.Side.SUPPLIER));
        entry.addProperty("ledgerName", l == null ? null : text(l, "ledgerName"));
    }

    /** The party's balance to be used (useBalance + balance, or a posted balance on Receive), checked. */
    private static BigDecimal balanceUsed(JsonObject b, JsonObject party) {
        boolean use = !b.has("useBalance") || (!b.get("useBalance").isJsonNull() && b.get("useBalance").getAsBoolean());
        BigDecimal bal = use ? dec(b, "balance") : BigDecimal.ZERO;
        if (bal.signum() < 0) throw bad("余额不能小于0");
        if (bal.signum() > 0 && (party == null || dec(party, "balance").compareTo(bal) < 0)) throw bad("余额不足");
        return bal;
    }

    /**
     * Takes the used balance from the party and puts what is paid beyond the amount due into its
     * balance (the walk-in party has none: refused). Answers the part paid on the order.
     */
    private static BigDecimal settle(JsonObject party, BigDecimal bal, BigDecimal paid, BigDecimal due, String refusal) {
        BigDecimal excess = paid.subtract(due);
        if (excess.signum() > 0 && party == null) throw bad(refusal);
        BigDecimal balance = party == null ? BigDecimal.ZERO : dec(party, "balance").subtract(bal);
        if (excess.signum() > 0) balance = balance.add(excess);
        if (party != null) party.addProperty("balance", money(balance));
        return excess.signum() > 0 ? due : paid;
    }

    /**
     * Submit (OrderSaveBeanReq): the cart becomes an order. Its goods amount is the items' prices
     * times their numbers; orderAmount (after a discount) defaults to it and may not exceed it.
     * stockOut moves the stock now. The cart is emptied.
     */
    private static Object submit(Req r, Kind k) {
        JsonObject b = r.body();
        JsonObject cart = cart(r, k);
        List<JsonObject> items = items(r, cart);
        if (items.isEmpty()) throw bad(k == Kind.SALES ? "购物车为空，请先添加商品" : "进货车为空，请先添加商品");
        if (invalidGoods(r, k, items).size() > 0) throw bad("购物车中有失效商品，请先处理");
        BigDecimal goodsAmount = BigDecimal.ZERO, number = BigDecimal.ZERO;
        JsonArray lines = new JsonArray();
        Set<Long> kinds = new LinkedHashSet<>();
        for (JsonObject i : items) {
            JsonObject g = r.store.get("goods", num(i, "goodsId"));
            JsonObject u = unit(g, num(i, "unitId"));
            goodsAmount = goodsAmount.add(amount(i));
            number = number.add(count(i));
            kinds.add(num(i, "goodsId"));
            lines.add(obj("goodsId", num(i, "goodsId"), "goodsName", text(g, "goodsName"), "unitId", num(u, "unitId"),
                    "unitName", text(u, "unitName"), "conversionNumber", u.get("conversionNumber"), "units", arr(g, "units"),
                    "price", text(i, "price"), "priceTypeId", i.get("priceTypeId"), "numbers", arr(i, "numbers"),
                    "remark", text(i, "remark")));
        }
        BigDecimal orderAmount = b.has("orderAmount") && !b.get("orderAmount").isJsonNull() ? dec(b, "orderAmount") : goodsAmount;
        if (orderAmount.signum() < 0) throw bad("订单金额不能小于0");
        if (orderAmount.compareTo(goodsAmount) > 0) throw bad("订单金额不能大于商品金额");
        Long whPosted = r.lng("warehouseId");
        long wh = whPosted != null && whPosted != 0 ? whPosted : cartWarehouse(r, cart);
        warehouse(r, wh);
        long partyId = num(cart, "clientId");
        JsonObject party = party(r, k, partyId);
        BigDecimal bal = balanceUsed(b, party), paid = received(r, k, b).add(bal);
        BigDecimal before = party == null ? BigDecimal.ZERO : dec(party, "balance").subtract(bal), taken = paid;
        paid = settle(party, bal, paid, orderAmount, k.pays() + "金额不能大于订单金额");
        String day = now(r, "yyyyMMdd");
        int seq = 1;
        for (JsonObject o : orders(r, k)) if (text(o, "orderNumber").startsWith(k.prefix + day)) seq++;
        JsonObject account = r.store.get("account", r.accountId());
        String business = r.str("businessAt");
        JsonObject o = r.store.insert("order", obj("companyId", r.companyId(), "orderType", k.type,
                "orderNumber", String.format("%s%s%04d", k.prefix, day, seq), "clientId", partyId,
                "clientName", partyName(r, k, partyId), "createdAt", now(r, "yyyy-MM-dd HH:mm:ss"),
                "businessAt", business != null ? business : now(r, "yyyy-MM-dd"), "staffId", r.accountId(),
                "staffName", account == null ? null : text(account, "name"),
                "remark", r.str("remark") != null ? r.str("remark") : text(cart, "remark"), "warehouseId", wh,
                "goodsAmount", money(goodsAmount), "orderAmount", money(orderAmount),
                "offer", money(goodsAmount.subtract(orderAmount)), "goodsKind", kinds.size(),
                "totalGoodsNumber", plain(number), "goods", lines, "orderStatus", "confirm",
                "stockStatus", "unstocked", "source", "app"));
        JsonObject old = num(cart, "relOrder") == 0 ? null : r.store.get("order", num(cart, "relOrder"));
        if (old != null && !"canceled".equals(text(old, "orderStatus"))) pay(o, settle(party, BigDecimal.ZERO,
                paid.add(SalesSrv.replace(r, k, old, o)), orderAmount, k.pays() + "金额不能大于订单金额"));
        else pay(o, paid);
        JsonObject entry = SalesSrv.log(r, o, "开单", "订单金额", money(orderAmount), k.pays() + "金额", money(taken),
                "修改自", old == null ? null : text(old, "orderNumber"));
        if (paid.signum() > 0) paidInto(r, k, entry, b);
        entry.addProperty("onOrder", money(paid)); // of what was taken, the part paid on the order (ClientSrv.records)
        entry.addProperty("fromBalance", money(bal)); // the balance spent, dated by the entry (ClientSrv.balanceList)
        entry.addProperty("toBalance", money(party == null ? BigDecimal.ZERO : dec(party, "balance").subtract(before))); // paid beyond the order (or the one it replaced), put on the balance
        boolean stockNow = b.has("stockOut") && !b.get("stockOut").isJsonNull() && b.get("stockOut").getAsBoolean();
        if (stockNow) {
            moveStock(r, o, k.sign, k.stockRemark);
            o.addProperty("stockStatus", "stocked");
        }
        empty(r, cart);
        if (PaySrv.scanCode(r)) return PaySrv.unpaid(obj("orderId", num(o, "id"), "orderNumber", text(o, "orderNumber")));
        return obj("orderId", num(o, "id"), "orderNumber", text(o, "orderNumber"), "realPayStatus", text(o, "payStatus"),
                "payStatus", obj("detail", paid.signum() > 0 ? k.pays() + "成功" : "开单成功", "success", true, "errCode", 0));
    }

    /** OrderBean of a stored order; its business is named as CartInfo names the party. */
    private static JsonObject orderBean(Req r, JsonObject o) {
        Kind k = Kind.of(text(o, "orderType"));
        long partyId = num(o, "clientId");
        JsonObject p = partyId == 0 ? null : r.store.get(k.party, partyId);
        JsonArray thumbs = new JsonArray();
        for (JsonElement e : arr(o, "goods")) {
            JsonObject g = r.store.get("goods", num(e.getAsJsonObject(), "goodsId"));
            String t = g == null ? null : thumb(g);
            if (t != null) thumbs.add(t);
        }
        BigDecimal goods = dec(o, "goodsAmount");
        JsonObject w = r.store.get("warehouse", num(o, "warehouseId"));
        return obj("orderId", num(o, "id"), "orderNumber", text(o, "orderNumber"), "createdAt", text(o, "createdAt"),
                "businessAt", text(o, "businessAt"), "business", obj("businessId", partyId == 0 ? null : partyId,
                        "clientName", text(o, "clientName"), "companyName", p == null ? null : text(p, "name"),
                        "phoneNumber", p == null ? null : text(p, "phoneNumber"),
                        "balance", p == null ? 0 : dec(p, "balance").doubleValue()),
                "goodsKind", num(o, "goodsKind"), "orderAmount", text(o, "orderAmount"), "paidAmount", text(o, "paidAmount"),
                "oweAmount", text(o, "oweAmount"), "payStatus", text(o, "payStatus"), "stockStatus", text(o, "stockStatus"),
                "orderStatus", text(o, "orderStatus"), "remark", text(o, "remark"), "staffName", text(o, "staffName"),
                "goodsThumb", thumbs, "offer", text(o, "offer"),
                "discountRate", goods.signum() == 0 ? "100" : plain(dec(o, "orderAmount").multiply(BigDecimal.valueOf(100))
                        .divide(goods, 2, RoundingMode.HALF_UP)),
                "source", text(o, "source"), "totalGoodsNumber", text(o, "totalGoodsNumber"),
                "warehouseId", num(o, "warehouseId"), "warehouseName", w == null ? null : text(w, "name"),
                "printTimes", PrintSrv.printTimes(r, num(o, "id")));
    }

    /** OrderGoods: the order's lines as CartInfoBean. */
    private static Object orderGoods(Req r, JsonObject o) {
        Kind k = Kind.of(text(o, "orderType"));
        JsonArray list = new JsonArray();
        int i = 0;
        for (JsonElement e : arr(o, "goods")) {
            JsonObject line = e.getAsJsonObject().deepCopy();
            line.addProperty("id", num(o, "id") * 1000 + i++);
            list.add(cartGoods(r, line, k));
        }
        return obj("list", list, "totalCount", list.size(), "pageInfo", obj("endCursor", null, "hasNextPage", false));
    }

    private static boolean is(String v, String any) {
        return v == null || v.isEmpty() || v.equals(any);
    }

    /** The orders an OrderListReq asks for, newest first: by status, party, warehouse, staff, key word and business day. */
    private static List<JsonObject> matches(Req r, Kind k) {
        JsonObject b = r.body();
        String orderStatus = r.str("orderStatus"), payStatus = r.str("payStatus"), stockStatus = r.str("stockStatus");
        String kw = r.str("keyWord");
        Long partyId = r.lng("clientId"), staffId = r.lng("staffId"), goodsId = r.lng("goodsId");
        List<Long> partyIds = new ArrayList<>(), whs = new ArrayList<>();
        for (JsonElement e : arr(b, "clientIds")) partyIds.add(e.getAsLong());
        for (JsonElement e : arr(b, "warehouseIds")) whs.add(e.getAsLong());
        List<String> statuses = new ArrayList<>();
        for (JsonElement e : arr(b, "orderStatusList")) statuses.add(e.getAsString());
        JsonObject time = b.has("time") && b.get("time").isJsonObject() ? b.getAsJsonObject("time") : new JsonObject();
        String from = text(time, "startedAt"), to = text(time, "endedAt");
        List<JsonObject> rows = orders(r, k);
        List<JsonObject> hits = new ArrayList<>();
        for (int i = rows.size() - 1; i >= 0; i--) {
            JsonObject o = rows.get(i);
            String st = text(o, "orderStatus");
            if ("valid".equals(orderStatus) ? "canceled".equals(st) : !is(orderStatus, "anyOrderStatus") && !orderStatus.equals(st)) continue;
            if (!statuses.isEmpty() && !statuses.contains(st)) continue;
            if (!is(payStatus, "anyPayStatus") && !payStatus.equals(text(o, "payStatus"))) continue;
            if (!is(stockStatus, "anyStockStatus") && !stockStatus.equals(text(o, "stockStatus"))) continue;
            if (partyId != null && num(o, "clientId") != partyId) continue;
            if (!partyIds.isEmpty() && !partyIds.contains(num(o, "clientId"))) continue;
            if (!whs.isEmpty() && !whs.contains(num(o, "warehouseId"))) continue;
            if (staffId != null && num(o, "staffId") != staffId) continue;
            String day = text(o, "businessAt");
            if (from != null && !from.isEmpty() && day.compareTo(from.substring(0, Math.min(10, from.length()))) < 0) continue;
            if (to != null && !to.isEmpty() && day.compareTo(to.substring(0, Math.min(10, to.length()))) > 0) continue;
            boolean hasGoods = goodsId == null, hasWord = kw == null || hasWord(r, k, o, kw, arr(b, "searchScope"));
            for (JsonElement e : arr(o, "goods")) {
                JsonObject line = e.getAsJsonObject();
                if (goodsId != null && num(line, "goodsId") == goodsId) hasGoods = true;
            }
            if (!hasGoods || !hasWord) continue;
            hits.add(o);
        }
        return hits;
    }

    /**
     * Whether the key word is in a field the search scopes name (OrderListReq.searchScope, OrderSearchScopes' keys):
     * the order's number or remark, its party's name, company, mobile, telephone, address or memo, its goods' names,
     * line remarks, custom numbers or barcodes (orders here have no receiver nor goods custom fields); without scopes,
     * in the order number, party name, remark or a goods name.
     */
    private static boolean hasWord(Req r, Kind k, JsonObject o, String kw, JsonArray scopes) {
        Set<String> in = new LinkedHashSet<>();
        for (JsonElement e : scopes) in.add(e.getAsString().replace("ORDER_SEARCH_SCOPE_", ""));
        if (in.isEmpty()) in.addAll(List.of("ORDER_NUMBER", "ORDER_REMARK", "CLIENT_NAME", "GOODS_NAME"));
        List<String> values = new ArrayList<>();
        if (in.contains("ORDER_NUMBER")) values.add(text(o, "orderNumber"));
        if (in.contains("ORDER_REMARK")) values.add(text(o, "remark"));
        if (in.contains("CLIENT_NAME")) values.add(text(o, "clientName"));
        JsonObject p = num(o, "clientId") == 0 ? null : r.store.get(k.party, num(o, "clientId"));
        String[][] party = {{"CLIENT_NAME", "name"}, {"COMPANY_NAME", "companyName"}, {"CLIENT_MOBILE", "mobile"},
                {"CLIENT_TELEPHONE", "telephone"}, {"CLIENT_ADDRESS", "address"}, {"CLIENT_REMARK", "memo"}};
        for (String[] f : party) if (p != null && in.contains(f[0])) values.add(text(p, f[1]));
        for (JsonElement e : arr(o, "goods")) {
            JsonObject line = e.getAsJsonObject(), g = r.store.get("goods", num(line, "goodsId"));
            if (in.contains("GOODS_NAME")) values.add(text(line, "goodsName"));
            if (in.contains("GOODS_REMARK")) values.add(text(line, "remark"));
            if (g != null && in.contains("GOODS_CUSTOM_NUMBER")) values.add(text(g, "customNumber"));
            if (g != null && in.contains("GOODS_BARCODE")) for (JsonElement c : arr(g, "barcodes")) values.add(text(c.getAsJsonObject(), "barcode"));
        }
        for (String v : values) if (v != null && v.contains(kw)) return true;
        return false;
    }

    /**
     * List / AggregationList (OrderListReq): the matches paged by limit/after; paidAmount sums them all; dataSource 2
     * (the search service the scopes need answers).
     */
    private static Object list(Req r, Kind k) {
        List<JsonObject> hits = matches(r, k);
        BigDecimal paid = BigDecimal.ZERO;
        long paidCount = 0;
        for (JsonObject o : hits) {
            paid = paid.add(dec(o, "paidAmount"));
            if (dec(o, "paidAmount").signum() > 0) paidCount++;
        }
        int start = r.str("after") == null ? 0 : Integer.parseInt(r.str("after"));
        Long limit = r.lng("limit");
        int end = (int) Math.min(hits.size(), start + (limit == null || limit <= 0 ? 30 : limit));
        JsonArray list = new JsonArray();
        for (int i = start; i < end; i++) list.add(orderBean(r, hits.get(i)));
        return obj("list", list, "totalCount", hits.size(), "paidAmount", money(paid), "paidCount", paidCount, "dataSource", 2,
                "pageInfo", obj("endCursor", String.valueOf(end), "hasNextPage", end < hits.size()));
    }

    /** Order/Statistics (OrderListReq): totals over the matching valid orders. */
    private static Object statistics(Req r) {
        BigDecimal goods = BigDecimal.ZERO, order = BigDecimal.ZERO, offer = BigDecimal.ZERO, owe = BigDecimal.ZERO,
                paid = BigDecimal.ZERO, base = BigDecimal.ZERO;
        Set<Long> kinds = new LinkedHashSet<>();
        int count = 0;
        for (JsonObject o : matches(r, Kind.SALES)) {
            if ("canceled".equals(text(o, "orderStatus"))) continue;
            count++;
            goods = goods.add(dec(o, "goodsAmount"));
            order = order.add(dec(o, "orderAmount"));
            offer = offer.add(dec(o, "offer"));
            owe = owe.add(dec(o, "oweAmount"));
            paid = paid.add(dec(o, "paidAmount"));
            for (JsonElement e : arr(o, "goods")) {
                JsonObject line = e.getAsJsonObject();
                kinds.add(num(line, "goodsId"));
                base = base.add(count(line).multiply(dec(line, "conversionNumber")));
            }
        }
        return obj("orderCount", count, "goodsAmount", goods, "receiptAmount", order, "orderAmount", paid,
                "offerAmount", offer, "debitAmount", owe, "goodsKinds", kinds.size(), "baseUnitNumbers", base);
    }

    static JsonObject open(Req r, Kind k) {
        JsonObject o = order(r, k, r.lng("orderId"));
        if ("canceled".equals(text(o, "orderStatus"))) throw bad("订单已作废");
        return o;
    }

    /** Receive (OrderReceiveReq): a further payment on the order. */
    private static Object receive(Req r, Kind k) {
        JsonObject o = open(r, k);
        BigDecimal owe = dec(o, "oweAmount");
        if (owe.signum() <= 0) throw bad("订单已结清");
        if (PaySrv.scanCode(r)) return PaySrv.unpaid(obj("orderId", num(o, "id"), "orderNumber", text(o, "orderNumber")));
        JsonObject party = party(r, k, num(o, "clientId"));
        BigDecimal bal = balanceUsed(r.body(), party), paid = received(r, k, r.body()).add(bal);
        if (paid.signum() <= 0) throw bad("请输入" + k.pays() + "金额");
        BigDecimal onOrder = settle(party, bal, paid, owe, k.pays() + "金额不能大于欠款金额");
        pay(o, dec(o, "paidAmount").add(onOrder));
        JsonObject entry = SalesSrv.log(r, o, k.pays(), k.pays() + "金额", money(paid));
        entry.addProperty("onOrder", money(onOrder)); // the part paid on the order, dated by the entry (ClientSrv.owedAt)
        paidInto(r, k, entry, r.body());
        entry.addProperty("fromBalance", money(bal));
        entry.addProperty("toBalance", money(paid.subtract(onOrder))); // paid beyond what was owed, put on the balance
        return obj("orderId", num(o, "id"), "orderNumber", text(o, "orderNumber"), "realPayStatus", text(o, "payStatus"),
                "payStatus", obj("detail", k.pays() + "成功", "success", true, "errCode", 0));
    }

    /** Cancel: the order is voided; stock it moved goes back; the refund posted is booked at its log entry. */
    private static Object cancel(Req r, Kind k) {
        JsonObject o = open(r, k);
        if ("stocked".equals(text(o, "stockStatus"))) {
            moveStock(r, o, -k.sign, "作废");
            o.addProperty("stockStatus", "unstocked");
        }
        o.addProperty("orderStatus", "canceled");
        if (r.str("remark") != null) o.addProperty("cancelRemark", r.str("remark"));
        // the refund the cancel screen posts (receive: the paid amount negated, and its ledger): a payment of its own, negative
        JsonObject rc = r.body().has("receive") && r.body().get("receive").isJsonObject() ? r.body().getAsJsonObject("receive") : null;
        BigDecimal refund = rc == null ? BigDecimal.ZERO : dec(rc, "amount").abs().negate();
        JsonObject entry = SalesSrv.log(r, o, "作废订单", "作废原因", r.str("remark"), k.pays() + "金额", refund.signum() < 0 ? money(refund) : null);
        if (refund.signum() < 0) {
            JsonObject l = r.store.get("ledger", num(rc, "ledgerId"));
            entry.addProperty("tradeNo", ClientSrv.tradeNo(r, k == Kind.SALES ? ClientSrv.Side.CLIENT : ClientSrv.Side.SUPPLIER));
            entry.addProperty("ledgerName", l == null || num(l, "companyId") != r.companyId() ? null : text(l, "ledgerName"));
        }
        return obj("data", String.valueOf(num(o, "id")));
    }

    /** DoStock: moves the order's stock now (into the posted warehouse, else the order's). */
    private static Object doStock(Req r, Kind k) {
        JsonObject o = open(r, k);
        if ("stocked".equals(text(o, "stockStatus"))) throw bad(k == Kind.SALES ? "订单已出库" : "订单已入库");
        Long wh = r.lng("warehouseId");
        if (wh != null && wh != 0) o.addProperty("warehouseId", num(warehouse(r, wh), "id"));
        moveStock(r, o, k.sign, k.stockRemark);
        o.addProperty("stockStatus", "stocked");
        SalesSrv.log(r, o, k == Kind.SALES ? "出库" : "入库");
        return obj("data", String.valueOf(num(o, "id")));
    }

    /** SwitchWarehouse (CommonOrderReq): another warehouse for an order whose stock hasn't moved. */
    private static Object switchOrderWarehouse(Req r, Kind k) {
        JsonObject o = open(r, k);
        if ("stocked".equals(text(o, "stockStatus"))) throw bad(k == Kind.SALES ? "订单已出库，不能切换仓库" : "订单已入库，不能切换仓库");
        Long wh = r.lng("warehouseId");
        if (wh == null) throw bad("请选择仓库");
        o.addProperty("warehouseId", num(warehouse(r, wh), "id"));
        return obj("data", String.valueOf(num(o, "id")));
    }

    private static Object finish(Req r, Kind k) {
        JsonObject o = open(r, k);
        o.addProperty("orderStatus", "finished");
        return obj("data", String.valueOf(num(o, "id")));
    }

    // ---- the cart as the goods screens see it ----

    private static JsonObject itemOf(Req r, Kind k, long goodsId, String itemId) {
        JsonObject found = null;
        for (JsonObject i : items(r, cart(r, k))) {
            if (itemId != null ? String.valueOf(num(i, "id")).equals(itemId) : num(i, "goodsId") == goodsId) found = i;
        }
        return found;
    }

    /** Common/GoodsInCart ?goodsId&itemId&orderType: the goods' cart item, or {} when not in the cart. */
    private static Object goodsInCart(Req r) {
        Kind k = Kind.of(r.str("orderType"));
        Long goodsId = r.lng("goodsId");
        JsonObject i = itemOf(r, k, goodsId == null ? 0 : goodsId, r.str("itemId"));
        return i == null ? new JsonObject() : goodsInCartBean(i, r.store.get("goods", num(i, "goodsId")), k);
    }

    /**
     * Common/GoodsListInCart {goodsIds, orderType}: goodsId -> BuyInfo of those in the cart, and the last prices of
     * those the cart's client ordered before, as Common/GoodsLastPrices answers them (PurchaseSrv).
     */
    private static Object goodsListInCart(Req r) {
        Kind k = Kind.of(r.str("orderType"));
        JsonObject map = new JsonObject();
        for (JsonElement e : arr(r.body(), "goodsIds")) {
            JsonObject i = itemOf(r, k, e.getAsLong(), null);
            if (i != null) map.add(String.valueOf(e.getAsLong()), buyInfo(i, r.store.get("goods", num(i, "goodsId")), k));
        }
        return obj("infoMap", map, "lastPrices", PurchaseSrv.lastPrices(r).get("lastPrices"));
    }

    /**
     * goods-srv search/OrderDetailInfo (GoodsDetailAllReq): the goods' detail with its cart item and the store's price types,
     * and for a named party of the cart (not the walk-in one) goodsInCart.lastOrderInfo: the goods' last line over its valid orders.
     */
    private static Object orderDetailInfo(Req r) {
        Kind k = Kind.of(r.str("orderType"));
        Long goodsId = r.lng("goodsId");
        JsonObject g = goodsRow(r, goodsId == null ? 0 : goodsId);
        if (deleted(g)) throw new StubServer.ApiError(StubServer.NOT_FOUND, "商品不存在");
        JsonObject d = GoodsSrv.detail(r, g);
        JsonObject types = (JsonObject) GoodsSrv.priceTypeList(r);
        types.add("purchasePriceList", purchasePrices(g));
        d.add("priceTypes", obj("configPriceTypeList", types));
        JsonObject i = itemOf(r, k, goodsId, r.str("itemId"));
        if (i != null) {
            d.add("goodsInCart", goodsInCartBean(i, g, k));
            d.add("buyInfo", buyInfo(i, g, k));
        }
        long party = num(cart(r, k), "clientId");
        JsonObject[] last = party == 0 ? null : SalesSrv.recent(r, k, party).get(goodsId);
        if (last != null) {
            if (!d.has("goodsInCart")) d.add("goodsInCart", new JsonObject());
            d.getAsJsonObject("goodsInCart").add("lastOrderInfo", PurchaseSrv.lastOrderInfo(r, goodsId, last));
        }
        return d;
    }

    /** The goods' purchase price in each of its units (PurchasePrice): its cost, kept per base unit, times the unit's conversion. */
    private static JsonArray purchasePrices(JsonObject g) {
        String cost = text(g, "purchasePrice");
        JsonArray out = new JsonArray();
        for (JsonElement e : arr(g, "units")) {
            JsonObject u = e.getAsJsonObject();
            out.add(obj("conversionNumber", u.get("conversionNumber"), "unitId", num(u, "unitId"), "unitName", text(u, "unitName"),
                    "price", cost == null ? null : plain(dec(cost).multiply(dec(u, "conversionNumber")))));
        }
        return out;
    }

    /**
     * cart/BatchActionItems (BatchModifyItemRequest) on the chosen items of the sales cart: batchACType 1 prices
     * each at discount % of its price of priceTypeId (0: of its own price), 2 sets fixedPrice, 3 sets each
     * SKU's number to fixedNumber, 4 takes the items out. Answers the cart's CartInfo.
     */
    private static Object batchActionItems(Req r) {
        JsonObject cart = cart(r, Kind.SALES);
        List<String> ids = new ArrayList<>();
        for (JsonElement e : arr(r.body(), "itemIds")) ids.add(e.getAsString());
        if (ids.isEmpty()) throw bad("请选择商品");
        Long type = r.lng("batchACType");
        for (JsonObject i : items(r, cart)) {
            if (!ids.contains(String.valueOf(num(i, "id")))) continue;
            if (type == null) throw bad("请选择操作");
            if (type == 1) {
                BigDecimal discount = dec(r.str("discount"));
                if (discount.signum() <= 0) throw bad("请输入折扣");
                Long pt = r.lng("priceTypeId");
                JsonObject g = r.store.get("goods", num(i, "goodsId"));
                String base = pt == null || pt == 0 || g == null ? null : goodsPrice(g, pt, num(i, "unitId"));
                BigDecimal price = dec(base != null ? base : text(i, "price")).multiply(discount).movePointLeft(2);
                i.addProperty("price", plain(price.setScale(2, RoundingMode.HALF_UP)));
            } else if (type == 2) {
                BigDecimal price = dec(r.str("fixedPrice"));
                if (price.signum() < 0) throw bad("价格不能小于0");
                i.addProperty("price", plain(price));
            } else if (type == 3) {
                BigDecimal n = dec(r.str("fixedNumber"));
                if (n.signum() <= 0) throw bad("数量必须大于0");
                for (JsonElement e : arr(i, "numbers")) e.getAsJsonObject().addProperty("number", n);
            } else if (type == 4) {
                r.store.table("cartItem").remove(num(i, "id"));
            } else {
                throw bad("不支持的操作");
            }
        }
        return cartInfo(r, cart);
    }
}
