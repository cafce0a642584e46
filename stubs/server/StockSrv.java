/*
 * Part of the stand-in backend server (see StubServer): web/stock-srv — a store's warehouses
 * (StockBean {warehouseId, name, remark, status 1 = in use / 2 = stopped, isDefault 1/0}), the stock
 * cart of each billing type (1 transfer, 2 stock out, 3 stock in; one cart per account and type),
 * inventory documents made from it (submit, list, detail, review, cancel, operation log, remark,
 * load back into the cart), the remark history, and aggregation-srv's stock statistics.
 * A document waits for review (status 1) unless submitted as already audited; review moves the
 * stock (GoodsSrv.change): a stock in or out names its one warehouse as the source, a transfer
 * moves from source to target; the warehouse that gives stock must have enough of it. Cancelling a
 * reviewed document moves its stock back.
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

import static server.StubServer.Access.COMPANY;
import static server.Store.num;
import static server.Store.obj;
import static server.Store.text;

final class StockSrv {
    static final String S = "web/stock-srv/v0/";
    static final int TRANSFER = 1, OUT = 2, IN = 3;
    static final int PENDING = 1, CONFIRMED = 2, CANCELED = 3;
    /**
     * Goods status in the cart as the stock cart reads it: 1 deleted (StockCartItemsAdapter, CartItemInterceptListener
     * and OrderGoodsListAdapter refuse changes to it), 3 off sale (HttpBusinessUtil.getGoodsTips: 商城已下架), 0 orderable.
     */
    static final int GOODS_NORMAL = 0, GOODS_DELETED = 1, GOODS_OFF_SALE = 3;

    static void register(StubServer s) {
        s.on("GET", "web/stock-srv/v0/warehouse/own", COMPANY, StockSrv::own);
        s.on("POST", S + "cart/saveGoods", COMPANY, StockSrv::saveGoods);
        s.on("POST", S + "cart/itemList", COMPANY, StockSrv::itemList);
        s.on("POST", S + "cart/getItemsByGoodsIds", COMPANY, StockSrv::itemsByGoodsIds);
        s.on("POST", S + "cart/deleteItems", COMPANY, StockSrv::deleteItems);
        s.on("POST", S + "cart/clear", COMPANY, StockSrv::clear);
        s.on("POST", S + "cart/summary", COMPANY, r -> summary(r, cartType(r, r.body())));
        s.on("POST", S + "cart/checkout", COMPANY, StockSrv::checkout);
        s.on("POST", S + "inventoryDocuments/submit", COMPANY, StockSrv::submit);
        s.on("GET", S + "inventoryDocuments/list", COMPANY, StockSrv::list);
        s.on("GET", S + "inventoryDocuments/detail", COMPANY, r -> detail(r, doc(r, r.lng("inventoryDocumentId"))));
        s.on("POST", S + "inventoryDocuments/review", COMPANY, StockSrv::review);
        s.on("POST", S + "inventoryDocuments/cancel", COMPANY, StockSrv::cancel);
        s.on("GET", S + "inventoryDocuments/operationLog", COMPANY, StockSrv::operationLog);
        s.on("POST", S + "inventoryDocuments/updateRemark", COMPANY, StockSrv::updateRemark);
        s.on("POST", S + "inventoryDocuments/loadOrderToCart", COMPANY, StockSrv::loadOrderToCart);
        s.on("GET", S + "general/remarkHistory", COMPANY, StockSrv::remarkHistory);
        s.on("POST", "web/aggregation-srv/v0/stats/stockStats", COMPANY, StockSrv::stockStats);
    }

    static JsonObject createWarehouse(Store store, long companyId, String name, boolean isDefault) {
        return store.insert("warehouse", obj("companyId", companyId, "name", name, "remark", "",
                "status", 1, "isDefault", isDefault ? 1 : 0));
    }

    static JsonObject stockBean(JsonObject w) {
        JsonObject b = w.deepCopy();
        b.remove("id");
        b.remove("companyId");
        b.addProperty("warehouseId", num(w, "id"));
        return b;
    }

    /** The warehouses the caller may use: those listed on its staff record, else all of the store's. */
    private static Object own(Req r) {
        JsonObject m = UcenterSrv.membership(r.store, r.accountId(), r.companyId());
        List<String> allowed = m == null ? List.of() : Store.strings(m, "warehouseIds");
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject w : r.store.ofCompany("warehouse", r.companyId())) {
            if (allowed.isEmpty() || allowed.contains(String.valueOf(num(w, "id")))) out.add(stockBean(w));
        }
        return out;
    }

    // ---- helpers ----

    private static StubServer.ApiError bad(String detail) {
        return new StubServer.ApiError(StubServer.BAD_REQUEST, detail);
    }

    private static StubServer.ApiError notFound(String detail) {
        return new StubServer.ApiError(StubServer.NOT_FOUND, detail);
    }

    private static JsonArray arr(JsonObject o, String key) {
        JsonElement e = o == null ? null : o.get(key);
        return e != null && e.isJsonArray() ? e.getAsJsonArray() : new JsonArray();
    }

    private static double dbl(JsonObject o, String key) {
        JsonElement e = o == null ? null : o.get(key);
        if (e == null || e.isJsonNull()) return 0;
        try {
            return e.getAsDouble();
        } catch (NumberFormatException ex) {
            throw bad(key + " 不是数字: " + e.getAsString());
        }
    }

    private static boolean has(JsonObject o, String key) {
        return o.has(key) && !o.get(key).isJsonNull();
    }

    static String fmt(double d) {
        return BigDecimal.valueOf(d).setScale(4, BigDecimal.ROUND_HALF_UP).stripTrailingZeros().toPlainString();
    }

    private static String now(Req r) {
        return StubServer.format("yyyy-MM-dd HH:mm:ss", r.server.now());
    }

    private static JsonObject goods(Req r, long goodsId) {
        JsonObject g = r.store.get("goods", goodsId);
        if (g == null || num(g, "companyId") != r.companyId()) throw notFound("商品不存在");
        return g;
    }

    private static JsonObject warehouse(Req r, long id) {
        JsonObject w = r.store.get("warehouse", id);
        if (w == null || num(w, "companyId") != r.companyId()) throw notFound("仓库不存在");
        return w;
    }

    private static String warehouseName(Req r, long id) {
        JsonObject w = id <= 0 ? null : r.store.get("warehouse", id);
        return w == null ? "" : text(w, "name");
    }

    private static String staffName(Req r, long accountId) {
        JsonObject a = r.store.get("account", accountId);
        return a == null ? "" : text(a, "name");
    }

    private static JsonObject unit(JsonObject g, long unitId) {
        JsonArray units = arr(g, "units");
        for (JsonElement e : units) if (num(e.getAsJsonObject(), "unitId") == unitId) return e.getAsJsonObject();
        for (JsonElement e : units) if (dbl(e.getAsJsonObject(), "conversionNumber") == 1) return e.getAsJsonObject();
        if (units.size() == 0) throw bad("商品没有单位");
        return units.get(0).getAsJsonObject();
    }

    private static String baseUnitName(JsonObject g) {
        for (JsonElement e : arr(g, "units")) {
            if (dbl(e.getAsJsonObject(), "conversionNumber") == 1) return text(e.getAsJsonObject(), "unitName");
        }
        return "";
    }

    private static String skuName(JsonObject g, long skuId) {
        for (JsonElement e : arr(g, "skus")) {
            JsonObject s = e.getAsJsonObject();
            if (num(s, "skuId") != skuId) continue;
            List<String> names = new ArrayList<>();
            for (JsonElement p : arr(s, "skuProperties")) names.add(text(p.getAsJsonObject(), "optionName"));
            return String.join("/", names);
        }
        return "";
    }

    private static long firstSku(JsonObject g) {
        JsonArray skus = arr(g, "skus");
        if (skus.size() == 0) throw bad("商品没有规格");
        return num(skus.get(0).getAsJsonObject(), "skuId");
    }

    private static String thumb(JsonObject g) {
        for (JsonElement e : arr(g, "resources")) {
            JsonObject res = e.getAsJsonObject();
            if (has(res, "path")) return text(res, "path");
        }
        return "";
    }

    private static int goodsStatus(Req r, long goodsId) {
        JsonObject g = r.store.get("goods", goodsId);
        if (g == null || (g.has("deleted") && g.get("deleted").getAsBoolean())) return GOODS_DELETED;
        if (num(g, "onSale") == 0) return GOODS_OFF_SALE;
        return GOODS_NORMAL;
    }

    /** The cart type: cartType, else the posted orderType (a billing type or transfer/stockIn/stockOut). */
    private static int cartType(Req r, JsonObject b) {
        String t = has(b, "cartType") ? b.get("cartType").getAsString() : r.str("orderType");
        if (t == null) throw bad("请选择开单类型");
        switch (t) {
            case "transfer": return TRANSFER;
            case "stockOut": return OUT;
            case "stockIn": return IN;
            default:
                try {
                    int n = (int) Double.parseDouble(t);
                    if (n >= TRANSFER && n <= IN) return n;
                } catch (NumberFormatException ignored) {
                }
                throw bad("开单类型不正确: " + t);
        }
    }

    // ---- cart ----

    private static List<JsonObject> cartRows(Req r, int cartType) {
        return r.store.list("stockCartItem", i -> num(i, "companyId") == r.companyId()
                && num(i, "accountId") == r.accountId() && num(i, "cartType") == cartType);
    }

    private static double itemNumber(JsonObject row) {
        double n = 0;
        for (JsonElement e : arr(row, "numbers")) n += dbl(e.getAsJsonObject(), "number");
        return n;
    }

    private static JsonObject itemBean(Req r, JsonObject row) {
        long goodsId = num(row, "goodsId");
        JsonObject g = r.store.get("goods", goodsId);
        JsonObject u = g == null ? null : unit(g, num(row, "unitId"));
        JsonArray numbers = new JsonArray();
        for (JsonElement e : arr(row, "numbers")) {
            JsonObject n = e.getAsJsonObject();
            numbers.add(obj("number", dbl(n, "number"), "numberStr", fmt(dbl(n, "number")), "orderGoodsId", 0,
                    "skuId", num(n, "skuId"), "skuName", g == null ? "" : skuName(g, num(n, "skuId"))));
        }
        double number = itemNumber(row), price = dbl(row, "price");
        return obj("customFields", new JsonArray(),
                "customNumber", g == null ? "" : text(g, "goodsNumber"),
                "goodsId", goodsId, "goodsName", g == null ? text(row, "goodsName") : text(g, "goodsName"),
                "goodsStatus", goodsStatus(r, goodsId), "isChecked", row.get("isChecked").getAsBoolean(),
                "isMulti", g != null && arr(g, "skus").size() > 1, "itemId", String.valueOf(num(row, "id")),
                "number", number, "numberStr", fmt(number), "numbers", numbers,
                "price", price, "priceStr", fmt(price), "priceTypeId", num(row, "priceTypeId"),
                "remark", text(row, "remark") == null ? "" : text(row, "remark"), "thumb", g == null ? "" : thumb(g),
                "unitConversion", u == null ? 1 : dbl(u, "conversionNumber"), "unitId", num(row, "unitId"),
                "unitName", u == null ? "" : text(u, "unitName"), "version", num(row, "version"));
    }

    private static JsonObject shortItem(Req r, JsonObject row) {
        JsonObject b = itemBean(r, row);
        return obj("isChecked", b.get("isChecked"), "itemId", b.get("itemId"), "number", b.get("number"),
                "numberStr", b.get("numberStr"), "price", b.get("price"), "priceStr", b.get("priceStr"),
                "unitConversion", b.get("unitConversion"), "unitId", b.get("unitId"), "unitName", b.get("unitName"));
    }

    /** CartSummaryResult of a cart: kinds, quantity and amount of its checked items. */
    private static JsonObject summary(Req r, int cartType) {
        double number = 0, amount = 0;
        int kinds = 0;
        for (JsonObject row : cartRows(r, cartType)) {
            if (!row.get("isChecked").getAsBoolean()) continue;
            double n = itemNumber(row);
            kinds++;
            number += n;
            amount += n * dbl(row, "price");
        }
        JsonObject account = r.store.get("account", r.accountId());
        JsonObject company = r.store.get("company", r.companyId());
        return obj("clientId", 0, "clientName", "", "clientPriceTypeId", 0,
                "companyName", company == null ? "" : text(company, "name"), "debit", "0",
                "goodsAmount", amount, "goodsAmountStr", fmt(amount), "goodsCount", kinds, "goodsKind", kinds,
                "goodsNumber", number, "goodsNumberStr", fmt(number), "lastOrderTime", "", "priceTypeId", 0,
                "priceTypeName", "", "relOrderId", 0, "relOrderNumber", "", "remark", "", "warehouseId", 0,
                "warehouseName", "", "staffUserId", r.accountId(),
                "staffUserName", account == null ? "" : text(account, "name"),
                "sourceWarehouseId", null, "sourceWarehouseName", "", "targetWarehouseId", null, "targetWarehouseName", "");
    }

    /**
     * saveGoods (SaveGoodsReq): adds a goods item in a unit to the cart or changes its quantity
     * (number for a single SKU, numbers per SKU), price and remark; all quantities 0 removes it.
     */
    private static Object saveGoods(Req r) {
        JsonObject b = r.body();
        int cartType = cartType(r, b);
        if (!has(b, "goodsId")) throw bad("请选择商品");
        JsonObject g = goods(r, b.get("goodsId").getAsLong());
        if (g.has("deleted") && g.get("deleted").getAsBoolean()) throw bad("该商品已删除");
        long unitId = num(unit(g, has(b, "unitId") ? b.get("unitId").getAsLong() : 0), "unitId");
        JsonArray numbers = new JsonArray();
        if (arr(b, "numbers").size() > 0) {
            for (JsonElement e : arr(b, "numbers")) {
                JsonObject n = e.getAsJsonObject();
                long skuId = has(n, "skuId") ? n.get("skuId").getAsLong() : firstSku(g);
                if (skuName(g, skuId).isEmpty() && arr(g, "skus").size() > 1) throw notFound("商品规格不存在");
                double v = dbl(n, "number");
                if (v < 0) throw bad("数量不能小于0");
                if (v > 0) numbers.add(obj("skuId", skuId, "number", v));
            }
        } else {
            double v = dbl(b, "number");
            if (v < 0) throw bad("数量不能小于0");
            if (v > 0) numbers.add(obj("skuId", firstSku(g), "number", v));
        }
        String itemId = text(b, "itemId");
        JsonObject row = null;
        if (itemId != null && !itemId.isEmpty()) {
            row = r.store.get("stockCartItem", Long.parseLong(itemId));
            if (row == null || num(row, "accountId") != r.accountId() || num(row, "cartType") != cartType) {
                throw notFound("购物车商品不存在");
            }
        } else {
            row = r.store.first("stockCartItem", i -> num(i, "companyId") == r.companyId()
                    && num(i, "accountId") == r.accountId() && num(i, "cartType") == cartType
                    && num(i, "goodsId") == num(g, "id") && num(i, "unitId") == unitId);
        }
        if (numbers.size() == 0) {
            if (row != null) r.store.table("stockCartItem").remove(num(row, "id"));
            return obj("item", null, "summary", summary(r, cartType));
        }
        if (row == null) {
            row = r.store.insert("stockCartItem", obj("companyId", r.companyId(), "accountId", r.accountId(),
                    "cartType", cartType, "goodsId", num(g, "id"), "version", 0, "isChecked", true));
        }
        row.addProperty("unitId", unitId);
        row.add("numbers", numbers);
        String price = text(b, "price");
        if (price == null || price.isEmpty()) price = text(g, "purchasePrice");
        row.addProperty("price", price == null || price.isEmpty() ? 0 : Double.parseDouble(price));
        if (has(b, "priceTypeId")) row.addProperty("priceTypeId", b.get("priceTypeId").getAsLong());
        if (has(b, "remark")) row.addProperty("remark", text(b, "remark"));
        if (has(b, "unchecked")) row.addProperty("isChecked", !b.get("unchecked").getAsBoolean());
        row.addProperty("version", num(row, "version") + 1);
        return obj("item", shortItem(r, row), "summary", summary(r, cartType));
    }

    /** itemList (StockCartItemsReq): the cart's items, oldest first, limit a page after the cursor. */
    private static Object itemList(Req r) {
        JsonObject b = r.body();
        int cartType = cartType(r, b);
        long after = has(b, "after") ? Long.parseLong(text(b, "after")) : 0;
        int limit = has(b, "limit") ? b.get("limit").getAsInt() : 500;
        JsonArray list = new JsonArray();
        boolean more = false;
        String cursor = "";
        for (JsonObject row : cartRows(r, cartType)) {
            if (num(row, "id") <= after) continue;
            if (list.size() == limit) {
                more = true;
                break;
            }
            list.add(itemBean(r, row));
            cursor = String.valueOf(num(row, "id"));
        }
        return obj("list", list, "page", obj("endCursor", cursor, "hasNextPage", more));
    }

    private static Object itemsByGoodsIds(Req r) {
        JsonObject b = r.body();
        int cartType = cartType(r, b);
        List<String> ids = new ArrayList<>();
        for (JsonElement e : arr(b, "goodsIds")) ids.add(e.getAsString());
        JsonArray list = new JsonArray();
        for (JsonObject row : cartRows(r, cartType)) {
            if (ids.contains(String.valueOf(num(row, "goodsId")))) list.add(itemBean(r, row));
        }
        return obj("list", list);
    }

    private static Object deleteItems(Req r) {
        JsonObject b = r.body();
        int cartType = cartType(r, b);
        for (JsonElement e : arr(b, "itemIds")) {
            JsonObject row = r.store.get("stockCartItem", Long.parseLong(e.getAsString()));
            if (row != null && num(row, "accountId") == r.accountId() && num(row, "cartType") == cartType) {
                r.store.table("stockCartItem").remove(num(row, "id"));
            }
        }
        return obj("item", null, "summary", summary(r, cartType));
    }

    private static Object clear(Req r) {
        int cartType = cartType(r, r.body());
        for (JsonObject row : cartRows(r, cartType)) r.store.table("stockCartItem").remove(num(row, "id"));
        return obj();
    }

    /**
     * checkout (CheckoutReq {orderType}): checks the cart before a document is made. Deleted or
     * off-sale goods come back as invalidGoods (and leave the cart), goods changed since they were
     * added as changeGoods.
     */
    private static Object checkout(Req r) {
        int cartType = cartType(r, r.body());
        JsonArray invalid = new JsonArray(), changed = new JsonArray(), list = new JsonArray(), thumbs = new JsonArray();
        for (JsonObject row : cartRows(r, cartType)) {
            long goodsId = num(row, "goodsId");
            int st = goodsStatus(r, goodsId);
            JsonObject g = r.store.get("goods", goodsId);
            if (st != GOODS_NORMAL) {
                JsonArray skus = new JsonArray();
                for (JsonElement e : arr(row, "numbers")) {
                    long skuId = num(e.getAsJsonObject(), "skuId");
                    skus.add(obj("skuId", skuId, "skuName", g == null ? "" : skuName(g, skuId)));
                }
                invalid.add(obj("goodsId", goodsId, "goodsName", g == null ? "" : text(g, "goodsName"), "skus", skus));
                r.store.table("stockCartItem").remove(num(row, "id"));
                continue;
            }
            boolean unitGone = true;
            for (JsonElement e : arr(g, "units")) if (num(e.getAsJsonObject(), "unitId") == num(row, "unitId")) unitGone = false;
            if (unitGone) changed.add(obj("goodsId", goodsId, "goodsName", text(g, "goodsName")));
            if (!row.get("isChecked").getAsBoolean()) continue;
            list.add(itemBean(r, row));
            String t = thumb(g);
            if (!t.isEmpty()) thumbs.add(t);
        }
        if (list.size() == 0 && invalid.size() == 0) throw bad("购物车中没有商品");
        return obj("changeGoods", changed, "invalidGoods", invalid, "list", list, "summary", summary(r, cartType),
                "thumbs", thumbs);
    }

    // ---- inventory documents ----

    private static JsonObject doc(Req r, Long id) {
        JsonObject d = id == null ? null : r.store.get("inventoryDocument", id);
        if (d == null || num(d, "companyId") != r.companyId()) throw notFound("单据不存在");
        return d;
    }

    private static String typeText(int type) {
        return type == TRANSFER ? "调拨" : type == OUT ? "出库" : "入库";
    }

    private static String statusText(int type, int status) {
        if (status == CANCELED) return "已作废";
        if (status == PENDING) return "待审核";
        return type == TRANSFER ? "已调拨" : type == OUT ? "已出库" : "已入库";
    }

    private static void log(Req r, JsonObject d, int type, String typeText, JsonArray changeLog) {
        r.store.insert("inventoryDocumentLog", obj("companyId", r.companyId(), "documentId", num(d, "id"),
                "createdUserId", r.accountId(), "time", now(r), "type", type, "typeText", typeText, "changeLog", changeLog));
    }

    private static void remember(Req r, int remarkType, String remark) {
        if (remark == null || remark.trim().isEmpty()) return;
        String t = remark.trim();
        JsonObject old = r.store.first("stockRemark", m -> num(m, "companyId") == r.companyId()
                && num(m, "remarkType") == remarkType && t.equals(text(m, "remark")));
        if (old != null) r.store.table("stockRemark").remove(num(old, "id"));
        r.store.insert("stockRemark", obj("companyId", r.companyId(), "remarkType", remarkType, "remark", t));
    }

    /** Remark types: 1 goods, 2 transfer, 3 stock out, 4 stock in. */
    private static int remarkType(int docType) {
        return docType == TRANSFER ? 2 : docType == OUT ? 3 : 4;
    }

    /**
     * submit (ReceiptsSubmitReq {orderType, alreadyAudit, staffUserId, sourceWarehouseId,
     * targetWarehouseId, remark}): the cart's checked items become a document and leave the cart.
     */
    private static Object submit(Req r) {
        JsonObject b = r.body();
        int type = cartType(r, b);
        long source = has(b, "sourceWarehouseId") ? b.get("sourceWarehouseId").getAsLong() : -1;
        long target = has(b, "targetWarehouseId") ? b.get("targetWarehouseId").getAsLong() : -1;
        if (type != TRANSFER) {
            // a stock in or out names its one warehouse as the source (or, failing that, the target)
            if (source <= 0) source = target;
            target = -1;
        }
        if (source <= 0) throw bad(type == OUT ? "请选择出库仓库" : type == IN ? "请选择入库仓库" : "请选择调出仓库");
        if (type == TRANSFER && target <= 0) throw bad("请选择调入仓库");
        if (type == TRANSFER && source == target) throw bad("调出仓库与调入仓库不能相同");
        warehouse(r, source);
        if (type == TRANSFER) warehouse(r, target);
        JsonArray items = new JsonArray();
        List<JsonObject> used = new ArrayList<>();
        for (JsonObject row : cartRows(r, type)) {
            if (!row.get("isChecked").getAsBoolean()) continue;
            long goodsId = num(row, "goodsId");
            if (goodsStatus(r, goodsId) == GOODS_DELETED) throw bad("购物车中有已删除的商品，请先结算");
            JsonObject g = r.store.get("goods", goodsId);
            JsonObject u = unit(g, num(row, "unitId"));
            String cost = text(g, "purchasePrice");
            items.add(obj("goodsId", goodsId, "goodsName", text(g, "goodsName"), "customNumber", text(g, "goodsNumber"),
                    "unitId", num(u, "unitId"), "unitName", text(u, "unitName"), "conversion", dbl(u, "conversionNumber"),
                    "baseUnitName", baseUnitName(g), "costPrice", cost == null || cost.isEmpty() ? 0 : Double.parseDouble(cost),
                    "price", dbl(row, "price"), "remark", text(row, "remark"), "thumb", thumb(g), "numbers", arr(row, "numbers").deepCopy()));
            used.add(row);
        }
        if (items.size() == 0) throw bad("请先添加商品");
        long staff = has(b, "staffUserId") ? (long) Double.parseDouble(b.get("staffUserId").getAsString()) : r.accountId();
        long seq = r.store.list("inventoryDocument", d -> num(d, "companyId") == r.companyId()).size() + 1;
        String prefix = type == TRANSFER ? "DB" : type == OUT ? "CK" : "RK";
        String day = StubServer.format("yyyyMMdd", r.server.now());
        JsonObject d = obj("companyId", r.companyId(), "orderType", type,
                "number", prefix + day + String.format("%04d", seq), "status", PENDING,
                "sourceWarehouseId", source, "targetWarehouseId", target,
                "staffUserId", staff, "createdUserId", r.accountId(), "remark", text(b, "remark") == null ? "" : text(b, "remark"),
                "time", now(r), "timeStamp", r.server.now() / 1000, "printTimes", 0, "items", items);
        boolean audit = has(b, "alreadyAudit") && b.get("alreadyAudit").getAsBoolean();
        // an audited document moves its stock at once: refused (and nothing kept) when stock is short
        if (audit) checkStock(r, d, 1);
        r.store.insert("inventoryDocument", d);
        for (JsonObject row : used) r.store.table("stockCartItem").remove(num(row, "id"));
        remember(r, remarkType(type), text(b, "remark"));
        log(r, d, 1, "创建单据", new JsonArray());
        if (audit) confirm(r, d);
        return obj("inventoryDocumentsId", num(d, "id"));
    }

    /** Base-unit quantity of each SKU in a document. */
    private static Map<Long, double[]> moves(JsonObject d) {
        Map<Long, double[]> out = new LinkedHashMap<>();
        for (JsonElement e : arr(d, "items")) {
            JsonObject it = e.getAsJsonObject();
            for (JsonElement ne : arr(it, "numbers")) {
                JsonObject n = ne.getAsJsonObject();
                out.computeIfAbsent(num(n, "skuId"), k -> new double[]{num(it, "goodsId"), 0})[1]
                        += dbl(n, "number") * dbl(it, "conversion");
            }
        }
        return out;
    }

    /** The warehouses a document takes stock from and puts it into (dir 1 as reviewed, -1 to undo); -1 for none. */
    private static long[] ends(JsonObject d, int dir) {
        int type = (int) num(d, "orderType");
        long source = num(d, "sourceWarehouseId"), target = num(d, "targetWarehouseId");
        // a stock in fills its warehouse, a stock out empties it, a transfer moves source -> target
        long from = type == IN ? -1 : source, to = type == OUT ? -1 : type == IN ? source : target;
        return dir > 0 ? new long[]{from, to} : new long[]{to, from};
    }

    /** Refuses when the warehouse that gives stock holds less than the document takes. */
    private static void checkStock(Req r, JsonObject d, int dir) {
        long from = ends(d, dir)[0];
        if (from <= 0) return;
        for (Map.Entry<Long, double[]> m : moves(d).entrySet()) {
            double have = GoodsSrv.stock(r, m.getKey(), from);
            if (have < m.getValue()[1]) {
                JsonObject g = r.store.get("goods", (long) m.getValue()[0]);
                throw bad("【" + (g == null ? "" : text(g, "goodsName")) + "】在仓库【" + warehouseName(r, from)
                        + "】库存不足，当前库存 " + fmt(have));
            }
        }
    }

    /** Moves the document's stock (dir 1 as reviewed, -1 to undo) and logs it on the goods. */
    private static void moveStock(Req r, JsonObject d, int dir) {
        checkStock(r, d, dir);
        long from = ends(d, dir)[0], to = ends(d, dir)[1];
        String remark = typeText((int) num(d, "orderType")) + "单 " + text(d, "number") + (dir < 0 ? " 作废" : "");
        for (Map.Entry<Long, double[]> m : moves(d).entrySet()) {
            long goodsId = (long) m.getValue()[0];
            double n = m.getValue()[1];
            if (from > 0) GoodsSrv.change(r, goodsId, m.getKey(), from, -n, true, remark, 3);
            if (to > 0) GoodsSrv.change(r, goodsId, m.getKey(), to, n, true, remark, 3);
        }
    }

    private static void confirm(Req r, JsonObject d) {
        moveStock(r, d, 1);
        d.addProperty("status", CONFIRMED);
        d.addProperty("reviewUserId", r.accountId());
        log(r, d, 2, "审核单据", new JsonArray());
    }

    private static Object review(Req r) {
        JsonObject d = doc(r, r.lng("inventoryDocumentsId"));
        if (num(d, "status") != PENDING) throw bad(num(d, "status") == CANCELED ? "单据已作废" : "单据已审核");
        confirm(r, d);
        return obj("inventoryDocumentsId", num(d, "id"));
    }

    private static Object cancel(Req r) {
        JsonObject d = doc(r, r.lng("inventoryDocumentsId"));
        if (num(d, "status") == CANCELED) throw bad("单据已作废");
        if (num(d, "status") == CONFIRMED) moveStock(r, d, -1);
        d.addProperty("status", CANCELED);
        log(r, d, 3, "作废单据", new JsonArray());
        return obj("inventoryDocumentsId", num(d, "id"));
    }

    private static double docNum(JsonObject d) {
        double n = 0;
        for (JsonElement e : arr(d, "items")) for (JsonElement ne : arr(e.getAsJsonObject(), "numbers")) n += dbl(ne.getAsJsonObject(), "number");
        return n;
    }

    private static JsonObject receiptsBean(Req r, JsonObject d) {
        int type = (int) num(d, "orderType"), status = (int) num(d, "status");
        return obj("InventoryDocumentsNum", text(d, "number"), "goodsNum", arr(d, "items").size(),
                "inventoryDocumentId", num(d, "id"), "orderType", type,
                "sourceWarehouseName", warehouseName(r, num(d, "sourceWarehouseId")),
                "staffUserName", staffName(r, num(d, "staffUserId")), "status", status,
                "statusText", statusText(type, status), "targetWarehouseName", warehouseName(r, num(d, "targetWarehouseId")),
                "time", text(d, "time"), "timeStamp", num(d, "timeStamp"), "printTimes", num(d, "printTimes"));
    }

    /** list (ReceiptsReq as query): a type's documents, newest first, by warehouse, status, staff and time. */
    private static Object list(Req r) {
        int type = cartType(r, new JsonObject());
        Long source = r.lng("sourceWarehouseId"), target = r.lng("targetWarehouseId"), status = r.lng("status"),
                staff = r.lng("staffUserId");
        String start = r.str("startTime"), end = r.str("endTime");
        List<JsonObject> hits = new ArrayList<>();
        for (JsonObject d : r.store.ofCompany("inventoryDocument", r.companyId())) {
            if (num(d, "orderType") != type) continue;
            if (source != null && source > 0 && num(d, "sourceWarehouseId") != source) continue;
            if (target != null && target > 0 && num(d, "targetWarehouseId") != target) continue;
            if (status != null && status > 0 && num(d, "status") != status) continue;
            if (staff != null && staff > 0 && num(d, "staffUserId") != staff) continue;
            String t = text(d, "time");
            if (start != null && t.compareTo(start) < 0) continue;
            if (end != null && t.substring(0, Math.min(end.length(), t.length())).compareTo(end) > 0) continue;
            hits.add(d);
        }
        long offset = r.lng("offset") == null ? 0 : r.lng("offset"), limit = r.lng("limit") == null ? 30 : r.lng("limit");
        JsonArray list = new JsonArray();
        for (int i = hits.size() - 1 - (int) offset, n = 0; i >= 0 && n < limit; i--, n++) list.add(receiptsBean(r, hits.get(i)));
        return obj("list", list, "total", hits.size());
    }

    private static Object detail(Req r, JsonObject d) {
        JsonObject out = receiptsBean(r, d);
        JsonArray goodsInfo = new JsonArray();
        double total = 0;
        for (JsonElement e : arr(d, "items")) {
            JsonObject it = e.getAsJsonObject();
            JsonObject g = r.store.get("goods", num(it, "goodsId"));
            JsonArray skuInfos = new JsonArray();
            double n = 0;
            for (JsonElement ne : arr(it, "numbers")) {
                JsonObject sn = ne.getAsJsonObject();
                n += dbl(sn, "number");
                skuInfos.add(obj("num", dbl(sn, "number"), "skuName", g == null ? "" : skuName(g, num(sn, "skuId"))));
            }
            total += n * dbl(it, "costPrice") * dbl(it, "conversion");
            goodsInfo.add(obj("baseUnitName", text(it, "baseUnitName"), "costPrice", dbl(it, "costPrice"),
                    "customNumber", text(it, "customNumber"), "goodsName", text(it, "goodsName"), "goodsId", num(it, "goodsId"),
                    "num", n, "skuInfos", skuInfos, "thumb", text(it, "thumb"), "unitName", text(it, "unitName"),
                    "goodsStatus", goodsStatus(r, num(it, "goodsId")), "remark", text(it, "remark")));
        }
        out.add("goodsInfo", goodsInfo);
        out.addProperty("num", docNum(d));
        out.addProperty("remark", text(d, "remark"));
        out.addProperty("totalPrice", Double.parseDouble(fmt(total)));
        return out;
    }

    private static Object operationLog(Req r) {
        JsonObject d = doc(r, r.lng("inventoryDocumentsId"));
        JsonArray list = new JsonArray();
        List<JsonObject> rows = r.store.list("inventoryDocumentLog", l -> num(l, "documentId") == num(d, "id"));
        for (int i = rows.size() - 1; i >= 0; i--) {
            JsonObject l = rows.get(i);
            list.add(obj("changeLog", arr(l, "changeLog"), "createdUserId", num(l, "createdUserId"),
                    "createdUserName", staffName(r, num(l, "createdUserId")), "inventoryDocumentsLogId", num(l, "id"),
                    "time", text(l, "time"), "type", num(l, "type"), "typeText", text(l, "typeText")));
        }
        return obj("list", list);
    }

    private static Object updateRemark(Req r) {
        JsonObject d = doc(r, r.lng("inventoryDocumentsId"));
        String remark = r.str("remark");
        String old = text(d, "remark");
        d.addProperty("remark", remark == null ? "" : remark);
        JsonArray change = new JsonArray();
        change.add(obj("key", "备注", "value", (old == null || old.isEmpty() ? "无" : old) + " → " + (remark == null ? "无" : remark)));
        log(r, d, 4, "修改备注", change);
        remember(r, remarkType((int) num(d, "orderType")), remark);
        return obj("inventoryDocumentsId", num(d, "id"));
    }

    /**
     * loadOrderToCart {inventoryDocumentsId}: the document's goods go back into the cart of its
     * type (a copy to bill again), in place of what the cart held; deleted goods, SKUs no longer sold and units gone are reported.
     */
    private static Object loadOrderToCart(Req r) {
        JsonObject d = doc(r, r.lng("inventoryDocumentsId"));
        int type = (int) num(d, "orderType");
        for (JsonObject row : cartRows(r, type)) r.store.table("stockCartItem").remove(num(row, "id"));
        boolean deleted = false, unSale = false, skuUnSale = false, changed = false;
        for (JsonElement e : arr(d, "items")) {
            JsonObject it = e.getAsJsonObject();
            long goodsId = num(it, "goodsId");
            int st = goodsStatus(r, goodsId);
            if (st == GOODS_DELETED) {
                deleted = true;
                continue;
            }
            if (st == GOODS_OFF_SALE) unSale = true;
            JsonObject g = r.store.get("goods", goodsId);
            JsonArray numbers = new JsonArray();
            for (JsonElement ne : arr(it, "numbers")) {
                long skuId = num(ne.getAsJsonObject(), "skuId");
                boolean sold = false;
                for (JsonElement s : arr(g, "skus")) {
                    JsonObject sk = s.getAsJsonObject();
                    if (num(sk, "skuId") == skuId && (!has(sk, "status") || num(sk, "status") == 1)) sold = true;
                }
                if (sold) numbers.add(ne.getAsJsonObject().deepCopy());
                else skuUnSale = true;
            }
            if (numbers.size() == 0) continue;
            long unitId = num(it, "unitId");
            if (num(unit(g, unitId), "unitId") != unitId) {
                changed = true;
                unitId = num(unit(g, 0), "unitId");
            }
            long uid = unitId;
            JsonObject row = r.store.first("stockCartItem", i -> num(i, "companyId") == r.companyId()
                    && num(i, "accountId") == r.accountId() && num(i, "cartType") == type
                    && num(i, "goodsId") == goodsId && num(i, "unitId") == uid);
            if (row == null) {
                row = r.store.insert("stockCartItem", obj("companyId", r.companyId(), "accountId", r.accountId(),
                        "cartType", type, "goodsId", goodsId, "unitId", unitId, "version", 1, "isChecked", true,
                        "price", dbl(it, "price"), "remark", text(it, "remark")));
            }
            row.add("numbers", numbers);
        }
        return obj("goodsChanged", changed, "goodsDeleted", deleted, "goodsUnSale", unSale, "skuUnSale", skuUnSale);
    }

    private static Object remarkHistory(Req r) {
        Long type = r.lng("remarkType");
        JsonArray remarks = new JsonArray();
        List<JsonObject> rows = r.store.list("stockRemark", m -> num(m, "companyId") == r.companyId()
                && (type == null || num(m, "remarkType") == type));
        for (int i = rows.size() - 1; i >= 0 && remarks.size() < 10; i--) remarks.add(text(rows.get(i), "remark"));
        return obj("remarks", remarks);
    }

    // ---- stock statistics ----

    /**
     * aggregation-srv stats/stockStats (SearchGoodReq {keyword, warehouseId, offset, limit, filter}):
     * goods with their stock in the warehouse (all warehouses when none), its cost, and totals.
     */
    private static Object stockStats(Req r) {
        JsonObject b = r.body();
        String kw = text(b, "keyword");
        String wh = text(b, "warehouseId");
        Long warehouseId = wh == null || wh.isEmpty() || "0".equals(wh) || "-1".equals(wh) ? null : (long) Double.parseDouble(wh);
        if (warehouseId != null) warehouse(r, warehouseId);
        JsonObject filter = b.has("filter") && b.get("filter").isJsonObject() ? b.getAsJsonObject("filter") : new JsonObject();
        List<JsonObject> hits = new ArrayList<>();
        double totalNum = 0, totalCost = 0;
        for (JsonObject g : r.store.ofCompany("goods", r.companyId())) {
            if (g.has("deleted") && g.get("deleted").getAsBoolean()) continue;
            if (kw != null && !kw.isEmpty() && !String.valueOf(text(g, "goodsName")).contains(kw)
                    && !String.valueOf(text(g, "goodsNumber")).contains(kw)) continue;
            if (has(filter, "onSale") && num(g, "onSale") != num(filter, "onSale")) continue;
            double n = 0;
            for (JsonElement e : arr(g, "skus")) {
                long skuId = num(e.getAsJsonObject(), "skuId");
                if (warehouseId != null) n += GoodsSrv.stock(r, skuId, warehouseId);
                else for (JsonObject w : r.store.ofCompany("warehouse", r.companyId())) n += GoodsSrv.stock(r, skuId, num(w, "id"));
            }
            if (has(filter, "inStock") && num(filter, "inStock") != 0 && (n > 0) != (num(filter, "inStock") == 1)) continue;
            String cost = text(g, "purchasePrice");
            double c = cost == null || cost.isEmpty() ? 0 : Double.parseDouble(cost);
            // the goods' custom fields and prices as stored (Field, Price), its minimum order amount
            JsonArray fields = new JsonArray(), prices = new JsonArray();
            for (JsonElement e : arr(g, "customFields")) {
                JsonObject f = e.getAsJsonObject();
                fields.add(obj("fieldId", String.valueOf(num(f, "fieldId")), "fieldName", text(f, "fieldName"), "isDeleted", false,
                        "isDisplay", f.has("display") ? num(f, "display") : num(f, "isDisplay"), "value", text(f, "value")));
            }
            for (JsonElement e : arr(g, "prices")) {
                JsonObject p = e.getAsJsonObject();
                prices.add(obj("isDefault", num(p, "isDefault"), "isDeleted", false, "price", text(p, "price"),
                        "priceId", num(p, "priceTypeId") + "-" + num(p, "unitId"), "priceTypeId", String.valueOf(num(p, "priceTypeId")),
                        "unitId", String.valueOf(num(p, "unitId"))));
            }
            String min = text(g, "minOrderAmount");
            JsonObject bean = obj("createdAt", text(g, "createdAt"), "customNumber", text(g, "customNumber"),
                    "fields", fields, "goodsId", String.valueOf(num(g, "id")), "goodsName", text(g, "goodsName"),
                    "goodsNumber", text(g, "goodsNumber"), "inventoryStr", GoodsSrv.unitNums(arr(g, "units"), n),
                    "isMutiArr", arr(g, "skus").size() > 1, "minOrderAmount", min == null || min.isEmpty() ? 0
                            : new BigDecimal(min).intValue(), "onSale", num(g, "onSale"),
                    "price", prices, "totalCostPrice", fmt(n * c), "purchasePrice", cost == null ? "" : cost,
                    "resource", null, "sortOrder", 0, "stock", fmt(n), "updatedAt", text(g, "updatedAt"));
            JsonArray units = new JsonArray();
            for (JsonElement e : arr(g, "units")) {
                JsonObject u = e.getAsJsonObject();
                units.add(obj("conversionNumber", dbl(u, "conversionNumber"), "isDefault", num(u, "isDefault"),
                        "isDeleted", false, "unitId", String.valueOf(num(u, "unitId")), "unitName", text(u, "unitName")));
            }
            bean.add("goodsUnit", units);
            String t = thumb(g);
            if (!t.isEmpty()) bean.add("resource", obj("isDefault", 1, "isDeleted", false, "path", t, "resourceId", "", "resourceIndex", 0));
            hits.add(bean);
            totalNum += n;
            totalCost += n * c;
        }
        int offset = has(b, "offset") ? b.get("offset").getAsInt() : 0, limit = has(b, "limit") ? b.get("limit").getAsInt() : 30;
        JsonArray page = new JsonArray();
        for (int i = offset; i < hits.size() && i < offset + limit; i++) page.add(hits.get(i));
        return obj("count", hits.size(), "goods", page, "totalCostPrice", totalCost, "totalStockNum", totalNum,
                "totalStockNumStr", fmt(totalNum), "totalCostPriceStr", fmt(totalCost));
    }
}
