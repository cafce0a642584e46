/*
 * Part of the stand-in backend server (see StubServer): goods — web/goods-srv (goods, categories,
 * attributes, price types, goods settings, unit history, cost), the goods searches (goods-srv v2,
 * search-srv, aggregation-srv), inventory-srv's stock queries and stock-srv's stock adjustment.
 * A goods row keeps what the app posted (GoodsEditBean) with its units, prices, barcodes and SKUs
 * given ids; reads answer GoodsDetailBean. Stock is kept per SKU and warehouse in base units
 * (table "inventory"): a new goods item's opening stock, then adjustments; each change is logged.
 */
package server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import static server.StubServer.Access.COMPANY;
import static server.Store.num;
import static server.Store.obj;
import static server.Store.text;

final class GoodsSrv {
    static final String G = "web/goods-srv/";
    /** Categories nest at most this deep (first, second, third level). */
    static final int MAX_LEVEL = 3;

    static void register(StubServer s) {
        s.on("POST", G + "v1/Goods/Create", COMPANY, GoodsSrv::save);
        s.on("POST", G + "v1/Goods/Save", COMPANY, GoodsSrv::save);
        s.on("POST", G + "v1/Goods/SaveGoodsResource", COMPANY, GoodsSrv::saveResources);
        s.on("POST", G + "v1/Goods/Delete", COMPANY, GoodsSrv::delete);
        s.on("POST", G + "v1/Goods/BatchDelete", COMPANY, GoodsSrv::batchDelete);
        s.on("POST", G + "v1/Goods/ChangeGoodsSaleState", COMPANY, GoodsSrv::changeSaleState);
        s.on("POST", G + "v1/Goods/BatchUpdate", COMPANY, GoodsSrv::batchUpdate);
        s.on("POST", G + "v1/Goods/CheckGoodsOrderState", COMPANY, GoodsSrv::checkOrderState);
        s.on("POST", G + "v1/Goods/UpdateCost", COMPANY, GoodsSrv::updateCost);
        s.on("POST", G + "v1/Goods/CostLog", COMPANY, GoodsSrv::costLog);
        s.on("POST", G + "v1/Goods/GetGoodsCostInventory", COMPANY, GoodsSrv::costInventoryRemarks);
        s.on("GET", G + "v1/GoodsSku/SkuUsageStatus", COMPANY, GoodsSrv::skuUsage);
        s.on("POST", G + "v1/GoodsSku/ChangeSkuShelvesStatus", COMPANY, GoodsSrv::changeSkuShelves);
        s.on("POST", G + "v2/search/SearchGoods", COMPANY, GoodsSrv::searchV2);
        s.on("POST", "web/search-srv/v1/search/GetGoods", COMPANY, GoodsSrv::getGoods);
        s.on("POST", G + "v1/search/GoodsExistByBarcode", COMPANY, GoodsSrv::byBarcode);
        s.on("POST", "web/aggregation-srv/v0/goods/search", COMPANY, GoodsSrv::aggregationSearch);
        s.on("POST", "web/goods-search-srv/v0/search/history", COMPANY, r -> searchWords(r, true));
        s.on("POST", "web/goods-search-srv/v0/search/hot", COMPANY, r -> searchWords(r, false));
        s.on("POST", "web/goods-search-srv/v0/search/suggest", COMPANY, GoodsSrv::suggest);
        s.on("POST", G + "v1/General/UnitHistory", COMPANY, GoodsSrv::unitHistory);
        s.on("GET", G + "v1/Categories/GetChildren", COMPANY, GoodsSrv::children);
        s.on("POST", G + "v1/Categories/Save", COMPANY, GoodsSrv::saveCategory);
        s.on("POST", G + "v1/Categories/BatchCreate", COMPANY, GoodsSrv::batchCreateCategories);
        s.on("POST", G + "v1/Categories/Delete", COMPANY, GoodsSrv::deleteCategory);
        s.on("POST", G + "v1/Categories/ExistGoods", COMPANY,
                r -> obj("exist", !goodsInCategory(r, r.lng("categoryId")).isEmpty()));
        s.on("POST", G + "v1/Categories/movePositionAfter", COMPANY, GoodsSrv::moveCategory);
        s.on("POST", G + "v0/Categories/BatchMovePosition", COMPANY, GoodsSrv::batchMoveCategories);
        s.on("GET", G + "v0/Categories/CategoryTreeByCompanyId", COMPANY, r -> obj("children", tree(r, 0L, 1, List.of())));
        s.on("POST", G + "v1/Attr/Save", COMPANY, GoodsSrv::saveAttr);
        s.on("GET", G + "v1/Attr/GetList", COMPANY, GoodsSrv::attrList);
        s.on("GET", G + "v1/Attr/Get", COMPANY, r -> attrBean(attr(r, r.lng("attrId"))));
        s.on("POST", G + "v1/Attr/Delete", COMPANY, GoodsSrv::deleteAttr);
        s.on("POST", G + "v1/Attr/DeleteOption", COMPANY, GoodsSrv::deleteOption);
        s.on("GET", G + "v1/Config/GetPriceTypeList", COMPANY, GoodsSrv::priceTypeList);
        s.on("GET", G + "v1/Config/Get", COMPANY, GoodsSrv::goodsConfig);
        s.on("POST", G + "v1/Config/Update", COMPANY, GoodsSrv::updateGoodsConfig);
        s.on("GET", "web/tag-srv/v0/tag/tag", COMPANY, GoodsSrv::tags);
        s.on("POST", "web/tag-srv/v0/tag/{kind}", COMPANY, GoodsSrv::createTag);
        s.on("PUT", "web/tag-srv/v0/tag/{kind}/{tagId}", COMPANY, GoodsSrv::updateTag);
        s.on("DELETE", "web/tag-srv/v0/tag/tag/{tagId}", COMPANY, GoodsSrv::deleteTag);
        s.on("POST", G + "v1/General/DeleteTag", COMPANY, GoodsSrv::deleteTag);
        s.on("POST", "web/inventory-srv/v0/logic/inventoryInfoList", COMPANY, GoodsSrv::inventoryInfoList);
        s.on("GET", "web/inventory-srv/v0/logic/inventoryInfo", COMPANY, GoodsSrv::inventoryInfo);
        s.on("POST", "web/inventory-srv/v0/logic/goodsTotalList", COMPANY, GoodsSrv::goodsTotalList);
        s.on("POST", "web/stock-srv/v0/inventory/adjustment", COMPANY, GoodsSrv::adjust);
        s.on("GET", "web/stock-srv/v0/inventory/inventoryRecord", COMPANY, GoodsSrv::inventoryRecord);
        s.on("POST", "web/report-srv/v0/goods/outofstock", COMPANY, GoodsSrv::outOfStock);
    }

    private static StubServer.ApiError bad(String detail) {
        return new StubServer.ApiError(StubServer.BAD_REQUEST, detail);
    }

    private static StubServer.ApiError notFound(String detail) {
        return new StubServer.ApiError(StubServer.NOT_FOUND, detail);
    }

    // ---- goods ----

    private static JsonObject goods(Req r, Long goodsId) {
        JsonObject g = goodsId == null ? null : r.store.get("goods", goodsId);
        if (g == null || num(g, "companyId") != r.companyId() || g.get("deleted").getAsBoolean()) {
            throw notFound("商品不存在");
        }
        return g;
    }

    private static List<JsonObject> allGoods(Req r) {
        return r.store.list("goods", g -> num(g, "companyId") == r.companyId() && !g.get("deleted").getAsBoolean());
    }

    private static JsonArray arr(JsonObject o, String key) {
        JsonElement e = o.get(key);
        return e != null && e.isJsonArray() ? e.getAsJsonArray() : new JsonArray();
    }

    private static double dbl(JsonObject o, String key) {
        String t = text(o, key);
        if (t == null || t.isEmpty()) return 0;
        try {
            return Double.parseDouble(t);
        } catch (NumberFormatException e) {
            throw bad(key + " 不是数字: " + t);
        }
    }

    /** The unit a "$.units[i]" reference or a unitId names. */
    private static long unitOf(JsonObject ref, JsonArray units) {
        String path = text(ref, "unitRef");
        if (path != null && path.startsWith("$.units[")) {
            int i = Integer.parseInt(path.substring(8, path.indexOf(']')));
            if (i < units.size()) return num(units.get(i).getAsJsonObject(), "unitId");
        }
        long id = num(ref, "unitId");
        if (id != 0) return id;
        return units.size() > 0 ? num(units.get(0).getAsJsonObject(), "unitId") : 0;
    }

    /** Goods/Create (a new item) and Goods/Save (an existing one): GoodsEditBean in and out. */
    private static Object save(Req r) {
        JsonObject b = r.body();
        Long goodsId = b.has("goodsId") && !b.get("goodsId").isJsonNull() ? b.get("goodsId").getAsLong() : null;
        JsonObject g = goodsId == null ? null : goods(r, goodsId);
        String name = text(b, "goodsName");
        if (name == null || name.trim().isEmpty()) throw bad("请输入商品名称");
        boolean isNew = g == null;
        if (isNew) {
            g = r.store.insert("goods", obj("companyId", r.companyId(), "deleted", false,
                    "createdAt", now(r), "createUser", r.accountId()));
        }
        long id = num(g, "id");
        g.addProperty("goodsName", name.trim());
        g.addProperty("updatedAt", now(r));
        String number = text(b, "customNumber");
        if (number == null || number.isEmpty()) number = isNew ? String.format("SP%06d", id) : text(g, "goodsNumber");
        for (JsonObject o : allGoods(r)) {
            if (num(o, "id") != id && number.equals(text(o, "goodsNumber"))) throw bad("商品编号已存在: " + number);
        }
        g.addProperty("goodsNumber", number);
        g.addProperty("customNumber", text(b, "customNumber"));
        g.addProperty("onSale", !b.has("onSale") || b.get("onSale").isJsonNull() || b.get("onSale").getAsBoolean() ? 1 : 0);
        for (String k : new String[]{"remark", "minOrderAmount", "order"}) g.addProperty(k, text(b, k));
        g.addProperty("forewarnNum", b.has("forewarnNum") && !b.get("forewarnNum").isJsonNull() ? b.get("forewarnNum").getAsLong() : null);
        for (String k : new String[]{"tags", "customFields", "content", "attrs"}) g.add(k, arr(b, k));
        if (b.has("resources")) g.add("resources", arr(b, "resources"));
        // categories: the posted ids, named from the store's categories
        JsonArray cats = new JsonArray();
        for (JsonElement e : arr(b, "categories")) {
            JsonObject c = r.store.get("category", num(e.getAsJsonObject(), "id"));
            if (c != null && num(c, "companyId") == r.companyId()) {
                cats.add(obj("id", num(c, "id"), "name", text(c, "categoryName"), "path", path(r, c)));
            }
        }
        g.add("categories", cats);
        // units: the first is the base unit (conversion 1) unless the posted ones say otherwise
        JsonArray units = new JsonArray();
        for (JsonElement e : arr(b, "units")) {
            JsonObject u = e.getAsJsonObject();
            String un = text(u, "unitName");
            if ((un == null || un.isEmpty()) && num(u, "unitId") != 0) continue; // a unitId alone (an edit's dropped unit): left off
            if (un == null || un.isEmpty()) throw bad("请输入单位名称");
            long uid = num(u, "unitId");
            if (uid == 0) uid = num(r.store.insert("unit", obj("companyId", r.companyId(), "goodsId", id)), "id");
            double conv = u.has("conversionNumber") && !u.get("conversionNumber").isJsonNull() ? u.get("conversionNumber").getAsDouble() : 1;
            if (conv <= 0) throw bad("单位换算必须大于0");
            units.add(obj("unitId", uid, "unitName", un, "conversionNumber", conv,
                    "isDefault", u.has("isDefault") && !u.get("isDefault").isJsonNull() && u.get("isDefault").getAsBoolean() ? 1 : 0));
        }
        if (units.size() == 0) throw bad("请输入单位");
        // the unit a goods row shows (its price and unit) is the one posted as the default, else the base unit
        JsonObject shown = null;
        for (JsonElement e : units) {
            JsonObject u = e.getAsJsonObject();
            if (num(u, "isDefault") == 1 || shown == null && u.get("conversionNumber").getAsDouble() == 1) shown = u;
        }
        if (shown != null) shown.addProperty("isDefault", 1);
        g.add("units", units);
        // prices per unit and price type
        JsonArray prices = new JsonArray();
        for (JsonElement e : arr(b, "priceLists")) {
            JsonObject pl = e.getAsJsonObject();
            long unitId = unitOf(pl, units);
            for (JsonElement pe : arr(pl, "prices")) {
                JsonObject p = pe.getAsJsonObject();
                if (text(p, "price") == null) continue;
                long ptId = num(p, "priceTypeId");
                JsonObject pt = r.store.get("priceType", ptId);
                prices.add(obj("priceTypeId", ptId, "priceType", pt == null ? text(p, "priceName") : text(pt, "priceName"),
                        "unitId", unitId, "price", new BigDecimal(text(p, "price")).stripTrailingZeros().toPlainString(),
                        "isDefault", pt != null && pt.get("isDefault").getAsBoolean() ? 1 : 0));
            }
        }
        g.add("prices", prices);
        // barcodes per unit, unique within the store
        JsonArray barcodes = new JsonArray();
        for (JsonElement e : arr(b, "barcodeLists")) {
            JsonObject bl = e.getAsJsonObject();
            long unitId = unitOf(bl, units);
            for (JsonElement be : arr(bl, "barcodes")) {
                String code = text(be.getAsJsonObject(), "barcode");
                if (code == null || code.isEmpty()) continue;
                for (JsonObject o : allGoods(r)) {
                    if (num(o, "id") == id) continue;
                    for (JsonElement ob : arr(o, "barcodes")) {
                        if (code.equals(text(ob.getAsJsonObject(), "barcode"))) {
                            throw bad("条码 " + code + " 已被商品【" + text(o, "goodsName") + "】使用");
                        }
                    }
                }
                long bid = num(be.getAsJsonObject(), "barcodeId");
                if (bid == 0) bid = num(r.store.insert("barcode", obj("companyId", r.companyId(), "goodsId", id)), "id");
                barcodes.add(obj("barcodeId", bid, "barcode", code, "unitId", unitId));
            }
        }
        g.add("barcodes", barcodes);
        // SKUs: one per option combination, or a single one without attributes
        JsonArray skus = new JsonArray();
        JsonArray posted = arr(b, "skus");
        if (posted.size() == 0) posted.add(new JsonObject());
        JsonArray oldSkus = arr(g, "skus");
        Map<Long, Double> opening = new LinkedHashMap<>();
        for (JsonElement e : posted) {
            JsonObject s = e.getAsJsonObject();
            long skuId = num(s, "skuId");
            if (skuId == 0 && posted.size() == 1 && oldSkus.size() == 1 && arr(s, "combines").size() == 0) {
                skuId = num(oldSkus.get(0).getAsJsonObject(), "skuId");
            }
            if (skuId == 0) skuId = num(r.store.insert("sku", obj("companyId", r.companyId(), "goodsId", id)), "id");
            JsonArray props = new JsonArray();
            for (JsonElement ce : arr(s, "combines")) {
                JsonObject c = ce.getAsJsonObject();
                JsonObject a = r.store.get("attr", num(c, "attrId"));
                String optionName = text(c, "value");
                if (a != null) for (JsonElement o : arr(a, "options")) if (num(o.getAsJsonObject(), "optionId") == num(c, "optionId")) optionName = text(o.getAsJsonObject(), "value");
                props.add(obj("attrId", num(c, "attrId"), "attrName", a == null ? null : text(a, "attrName"),
                        "optionId", num(c, "optionId"), "optionName", optionName));
            }
            skus.add(obj("skuId", skuId, "skuProperties", props,
                    "status", s.has("status") && !s.get("status").isJsonNull() ? s.get("status").getAsInt() : 1, "ver", 1));
            double base = 0;
            JsonObject inv = s.has("inventory") && s.get("inventory").isJsonObject() ? s.getAsJsonObject("inventory") : null;
            if (inv != null) {
                for (JsonElement ve : arr(inv, "values")) {
                    JsonObject v = ve.getAsJsonObject();
                    base += dbl(v, "amount") * conversion(units, unitOf(v, units));
                }
            }
            if (base != 0) opening.put(skuId, base);
        }
        g.add("skus", skus);
        String purchase = text(b, "purchasePrice");
        if (purchase != null && !purchase.isEmpty() && !purchase.equals(text(g, "purchasePrice"))) {
            g.addProperty("purchasePrice", purchase);
            costLogRow(r, id, purchase, isNew ? "新增商品" : "编辑商品");
        }
        if (isNew) {
            long wh = defaultWarehouse(r);
            for (Map.Entry<Long, Double> o : opening.entrySet()) {
                change(r, id, o.getKey(), wh, o.getValue(), true, "期初库存", 1);
            }
        }
        return editBean(r, g);
    }

    /** Goods/SaveGoodsResource {goodsId, resources, content}: the pictures, saved after their upload (each list only when sent). */
    private static Object saveResources(Req r) {
        JsonObject g = goods(r, r.lng("goodsId"));
        if (r.body().has("resources")) g.add("resources", arr(r.body(), "resources"));
        if (r.body().has("content")) g.add("content", arr(r.body(), "content"));
        return editBean(r, g);
    }

    private static double conversion(JsonArray units, long unitId) {
        for (JsonElement e : units) {
            JsonObject u = e.getAsJsonObject();
            if (num(u, "unitId") == unitId) return u.get("conversionNumber").getAsDouble();
        }
        return 1;
    }

    /** GoodsEditBean of a stored item (ids filled in). */
    private static JsonObject editBean(Req r, JsonObject g) {
        JsonArray units = new JsonArray();
        for (JsonElement e : arr(g, "units")) {
            JsonObject u = e.getAsJsonObject();
            units.add(obj("unitId", num(u, "unitId"), "unitName", text(u, "unitName"),
                    "conversionNumber", u.get("conversionNumber"), "isDefault", num(u, "isDefault") == 1));
        }
        JsonArray skus = new JsonArray();
        for (JsonElement e : arr(g, "skus")) skus.add(obj("skuId", num(e.getAsJsonObject(), "skuId")));
        return obj("goodsId", num(g, "id"), "goodsName", text(g, "goodsName"), "customNumber", text(g, "customNumber"),
                "onSale", num(g, "onSale") == 1, "units", units, "skus", skus, "remark", text(g, "remark"),
                "purchasePrice", text(g, "purchasePrice"), "resources", arr(g, "resources"));
    }

    /** GoodsDetailBean of a stored item. */
    static JsonObject detail(Req r, JsonObject g) {
        JsonArray units = arr(g, "units");
        JsonArray goodsUnit = new JsonArray();
        String baseUnit = null;
        for (JsonElement e : units) {
            JsonObject u = e.getAsJsonObject().deepCopy();
            if (u.get("conversionNumber").getAsDouble() == 1 && baseUnit == null) baseUnit = text(u, "unitName");
            goodsUnit.add(u);
        }
        JsonArray prices = new JsonArray();
        for (JsonElement e : arr(g, "prices")) {
            JsonObject p = e.getAsJsonObject().deepCopy();
            p.addProperty("unitName", unitName(units, num(p, "unitId")));
            prices.add(p);
        }
        List<JsonObject> whs = r.store.ofCompany("warehouse", r.companyId());
        JsonArray skus = new JsonArray();
        double total = 0;
        Map<Long, Double> perWarehouse = new LinkedHashMap<>();
        for (JsonElement e : arr(g, "skus")) {
            JsonObject s = e.getAsJsonObject().deepCopy();
            long skuId = num(s, "skuId");
            JsonArray infos = new JsonArray();
            double skuTotal = 0;
            for (JsonObject w : whs) {
                double n = stock(r, skuId, num(w, "id"));
                skuTotal += n;
                perWarehouse.merge(num(w, "id"), n, Double::sum);
                infos.add(obj("warehouseId", num(w, "id"), "name", text(w, "name"), "sumStock", n,
                        "unitNums", unitNums(units, n), "isDefault", num(w, "isDefault")));
            }
            total += skuTotal;
            s.addProperty("stock", skuTotal);
            s.addProperty("unitNum", unitNums(units, skuTotal));
            s.add("inventoryInfoList", infos);
            skus.add(s);
        }
        JsonArray whInfo = new JsonArray();
        for (JsonObject w : whs) {
            double n = perWarehouse.getOrDefault(num(w, "id"), 0.0);
            whInfo.add(obj("warehouseId", num(w, "id"), "name", text(w, "name"), "sumStock", n,
                    "unitNums", unitNums(units, n), "isDefault", num(w, "isDefault")));
        }
        JsonArray resources = new JsonArray();
        int i = 0;
        for (JsonElement e : arr(g, "resources")) {
            JsonObject res = e.getAsJsonObject();
            resources.add(obj("resourceId", num(res, "id"), "path", text(res, "url"), "resourceIndex", i++,
                    "isDefault", res.has("isDefault") && !res.get("isDefault").isJsonNull() && res.get("isDefault").getAsBoolean() ? 1 : 0));
        }
        String purchase = text(g, "purchasePrice");
        return obj("goodsId", num(g, "id"), "companyId", num(g, "companyId"), "goodsName", text(g, "goodsName"),
                "goodsNumber", text(g, "goodsNumber"), "customNumber", text(g, "customNumber"),
                "onSale", num(g, "onSale"), "remark", text(g, "remark"), "minOrderAmount", text(g, "minOrderAmount"),
                "forewarnNum", g.get("forewarnNum"), "content", arr(g, "content"), "tags", arr(g, "tags"),
                "customFields", customFields(r, g), "attrs", arr(g, "attrs"), "categories", arr(g, "categories"), "goodsUnit", goodsUnit,
                "priceLists", prices, "barcodeLists", arr(g, "barcodes"), "resources", resources, "skus", skus,
                "isMulti", skus.size() > 1, "baseUnit", baseUnit, "purchasePrice", purchase,
                "goodsExt", obj("purchasePrice", purchase, "availableNumber", fmt(total)),
                "stock", fmt(total), "inventoryStr", unitNums(units, total), "goodsInventoryInfoList", whInfo,
                "inventoryStrList", whInfo,
                "createUser", num(g, "createUser"), "createdAt", text(g, "createdAt"), "updatedAt", text(g, "updatedAt"),
                "sort", text(g, "order"), "complete", true);
    }

    /** The goods' custom field values (fieldId, value as posted), each with its field's name as the store set it (商品属性). */
    private static JsonArray customFields(Req r, JsonObject g) {
        JsonArray out = new JsonArray();
        for (JsonElement e : arr(g, "customFields")) {
            JsonObject v = e.getAsJsonObject().deepCopy();
            JsonObject f = r.store.get("customField", num(v, "fieldId"));
            if (f != null && num(f, "companyId") == r.companyId()) v.addProperty("fieldName", text(f, "fieldName"));
            out.add(v);
        }
        return out;
    }

    private static String unitName(JsonArray units, long unitId) {
        for (JsonElement e : units) if (num(e.getAsJsonObject(), "unitId") == unitId) return text(e.getAsJsonObject(), "unitName");
        return null;
    }

    /** A base-unit count written in the goods' units, largest first: 30 with 箱=12个 -> "2箱6个". */
    static String unitNums(JsonArray units, double baseCount) {
        List<JsonObject> list = new ArrayList<>();
        for (JsonElement e : units) list.add(e.getAsJsonObject());
        list.sort(Comparator.comparingDouble((JsonObject u) -> u.get("conversionNumber").getAsDouble()).reversed());
        if (list.isEmpty()) return fmt(baseCount);
        StringBuilder sb = new StringBuilder(baseCount < 0 ? "-" : "");
        BigDecimal left = BigDecimal.valueOf(Math.abs(baseCount));
        for (int i = 0; i < list.size(); i++) {
            JsonObject u = list.get(i);
            BigDecimal conv = BigDecimal.valueOf(u.get("conversionNumber").getAsDouble());
            boolean last = i == list.size() - 1;
            BigDecimal n = last ? left.divide(conv, 4, BigDecimal.ROUND_HALF_UP) : left.divideToIntegralValue(conv);
            if (n.signum() != 0 || (last && sb.length() <= 1)) {
                sb.append(n.stripTrailingZeros().toPlainString()).append(text(u, "unitName"));
            }
            left = left.subtract(n.multiply(conv));
        }
        return sb.toString();
    }

    static String fmt(double d) {
        return BigDecimal.valueOf(d).stripTrailingZeros().toPlainString();
    }

    private static String now(Req r) {
        return StubServer.format("yyyy-MM-dd HH:mm:ss", r.server.now());
    }

    private static Object getGoods(Req r) {
        return detail(r, goods(r, r.lng("goodsId")));
    }

    private static Object delete(Req r) {
        JsonObject g = goods(r, r.lng("goodsId"));
        g.addProperty("deleted", true);
        return editBean(r, g);
    }

    private static List<Long> ids(JsonObject b, String key) {
        List<Long> out = new ArrayList<>();
        for (JsonElement e : arr(b, key)) out.add(e.getAsLong());
        return out;
    }

    /** CheckGoodsOrderState {goodsId: [...]}: those of the goods that orders already use. */
    private static Object checkOrderState(Req r) {
        JsonArray out = new JsonArray();
        for (Long id : ids(r.body(), "goodsId")) {
            JsonObject g = goods(r, id);
            boolean used = false;
            for (JsonObject o : r.store.ofCompany("order", r.companyId())) {
                for (JsonElement e : arr(o, "goods")) used |= num(e.getAsJsonObject(), "goodsId") == id;
            }
            if (used) out.add(detail(r, g));
        }
        return obj("goodsList", out);
    }

    private static Object batchDelete(Req r) {
        List<Long> ids = ids(r.body(), "goodsIds");
        if (ids.isEmpty()) throw bad("请选择商品");
        for (Long id : ids) goods(r, id).addProperty("deleted", true);
        return obj("complete", true);
    }

    /** GoodsListBatchReq {goodsIds, onSale}: puts the goods on or off sale; answers the changed goods. */
    private static Object changeSaleState(Req r) {
        List<Long> ids = ids(r.body(), "goodsIds");
        Long onSale = r.lng("onSale");
        if (ids.isEmpty()) throw bad("请选择商品");
        if (onSale == null || (onSale != 0 && onSale != 1)) throw bad("请选择上架或下架");
        JsonArray out = new JsonArray();
        for (Long id : ids) {
            JsonObject g = goods(r, id);
            g.addProperty("onSale", onSale);
            g.addProperty("updatedAt", now(r));
            out.add(detail(r, g));
        }
        return obj("goodsList", out);
    }

    /**
     * Goods/BatchUpdate (GoodsBatchUpdateReq {action, goodsIds, modify*Params}): the list's batch
     * changes. modifyCategory and modifyTag replace the goods' categories or tags with the chosen
     * ones; modifyPrice sets each priced type, per unit, to the unit's price of type priceBasedOn
     * (the default price type when none is given) with its operator (ADD, SUB, MULTIPLY) and value;
     * modifySaleStatus and delete as their own endpoints do. Answers {complete: true}, on which the list
     * reloads.
     */
    private static Object batchUpdate(Req r) {
        JsonObject b = r.body();
        List<Long> ids = ids(b, "goodsIds");
        if (ids.isEmpty()) throw bad("请选择商品");
        String action = text(b, "action");
        List<JsonObject> goods = new ArrayList<>();
        for (Long id : ids) goods.add(goods(r, id));
        JsonObject params;
        switch (action == null ? "" : action) {
            case "modifyCategory":
                params = b.has("modifyCategoryParams") && b.get("modifyCategoryParams").isJsonObject() ? b.getAsJsonObject("modifyCategoryParams") : new JsonObject();
                JsonArray cats = new JsonArray();
                for (Long cid : ids(params, "categoryIds")) {
                    JsonObject c = category(r, cid);
                    cats.add(obj("id", num(c, "id"), "name", text(c, "categoryName"), "path", path(r, c)));
                }
                for (JsonObject g : goods) g.add("categories", cats.deepCopy());
                break;
            case "modifyTag":
                params = b.has("modifyTagParams") && b.get("modifyTagParams").isJsonObject() ? b.getAsJsonObject("modifyTagParams") : new JsonObject();
                JsonArray tags = new JsonArray();
                for (JsonElement e : arr(params, "tagIds")) {
                    if (e.isJsonNull()) continue;
                    JsonObject t = tag(r, e.getAsString());
                    tags.add(obj("tagId", num(t, "id"), "tagName", text(t, "tagName")));
                }
                for (JsonObject g : goods) g.add("tags", tags.deepCopy());
                break;
            case "modifyPrice":
                params = b.has("modifyPriceParams") && b.get("modifyPriceParams").isJsonObject() ? b.getAsJsonObject("modifyPriceParams") : new JsonObject();
                Long basedOn = params.has("priceBasedOn") && !params.get("priceBasedOn").isJsonNull() ? params.get("priceBasedOn").getAsLong() : null;
                if (basedOn == null) {
                    for (JsonObject pt : priceTypes(r)) if (pt.get("isDefault").getAsBoolean()) basedOn = num(pt, "id");
                }
                JsonArray exprs = arr(params, "exprs");
                if (basedOn == null || exprs.size() == 0) throw bad("请输入价格");
                for (JsonObject g : goods) {
                    JsonArray prices = arr(g, "prices");
                    for (JsonElement ue : arr(g, "units")) {
                        long unitId = num(ue.getAsJsonObject(), "unitId");
                        BigDecimal base = null;
                        for (JsonElement pe : prices) {
                            JsonObject p = pe.getAsJsonObject();
                            if (num(p, "priceTypeId") == basedOn && num(p, "unitId") == unitId) base = new BigDecimal(text(p, "price"));
                        }
                        if (base == null) continue;
                        for (JsonElement xe : exprs) {
                            JsonObject x = xe.getAsJsonObject();
                            long ptId = num(x, "priceType");
                            BigDecimal v = new BigDecimal(text(x, "value") == null ? "0" : text(x, "value"));
                            String op = text(x, "operator");
                            BigDecimal price = "SUB".equals(op) ? base.subtract(v) : "MULTIPLY".equals(op) ? base.multiply(v) : base.add(v);
                            if (price.signum() < 0) throw bad("价格不能小于0: " + text(g, "goodsName"));
                            String value = price.setScale(2, java.math.RoundingMode.HALF_UP).stripTrailingZeros().toPlainString();
                            JsonObject row = null;
                            for (JsonElement pe : prices) {
                                JsonObject p = pe.getAsJsonObject();
                                if (num(p, "priceTypeId") == ptId && num(p, "unitId") == unitId) row = p;
                            }
                            if (row == null) {
                                JsonObject pt = r.store.get("priceType", ptId);
                                if (pt == null || num(pt, "companyId") != r.companyId()) throw notFound("价格类型不存在");
                                row = obj("priceTypeId", ptId, "priceType", text(pt, "priceName"), "unitId", unitId,
                                        "isDefault", pt.get("isDefault").getAsBoolean() ? 1 : 0);
                                prices.add(row);
                            }
                            row.addProperty("price", value);
                        }
                    }
                    g.add("prices", prices);
                }
                break;
            case "modifySaleStatus":
                params = b.has("modifySaleStatusParam") && b.get("modifySaleStatusParam").isJsonObject() ? b.getAsJsonObject("modifySaleStatusParam") : new JsonObject();
                if (!params.has("status") || params.get("status").isJsonNull()) throw bad("请选择上架或下架");
                for (JsonObject g : goods) g.addProperty("onSale", params.get("status").getAsBoolean() ? 1 : 0);
                break;
            case "delete":
                for (JsonObject g : goods) g.addProperty("deleted", true);
                return obj("complete", true);
            default:
                throw bad("不支持的批量操作: " + action);
        }
        for (JsonObject g : goods) g.addProperty("updatedAt", now(r));
        return obj("complete", true);
    }

    /** Whether an order (one neither finished nor cancelled, when [open]; else one not cancelled) lists the SKU, or its stock in a warehouse isn't zero. */
    private static boolean skuUsed(Req r, long skuId, boolean open) {
        for (JsonObject o : r.store.ofCompany("order", r.companyId())) {
            String st = text(o, "orderStatus");
            if ("canceled".equals(st) || open && "finished".equals(st)) continue;
            for (JsonElement e : arr(o, "goods")) {
                for (JsonElement n : arr(e.getAsJsonObject(), "numbers")) if (num(n.getAsJsonObject(), "skuId") == skuId) return true;
            }
        }
        return r.store.first("inventory", i -> num(i, "skuId") == skuId && i.get("num").getAsDouble() != 0) != null;
    }

    /** GoodsSku/SkuUsageStatus ?goodsId: the goods' SKUs that orders or stock use, with their attributes and options (SkuUsageStatusResult). */
    private static Object skuUsage(Req r) {
        JsonObject g = goods(r, r.lng("goodsId"));
        Set<Long> attrs = new LinkedHashSet<>(), options = new LinkedHashSet<>(), skus = new LinkedHashSet<>();
        for (JsonElement e : arr(g, "skus")) {
            JsonObject s = e.getAsJsonObject();
            if (!skuUsed(r, num(s, "skuId"), false)) continue;
            skus.add(num(s, "skuId"));
            for (JsonElement p : arr(s, "skuProperties")) {
                attrs.add(num(p.getAsJsonObject(), "attrId"));
                options.add(num(p.getAsJsonObject(), "optionId"));
            }
        }
        return obj("inUseAttrs", attrs, "inUseOptions", options, "inUseSkus", skus);
    }

    /**
     * GoodsSku/ChangeSkuShelvesStatus (CommonGoodsUpdateReq {goodsId, skus: {skuId, ver, status}}): one SKU on sale
     * (status 1) or off (0); a SKU an open order or its stock uses stays on sale. CommonGoodsUpdateResp {able, skuId}.
     */
    private static Object changeSkuShelves(Req r) {
        JsonObject g = goods(r, r.lng("goodsId"));
        JsonObject b = r.body().has("skus") && r.body().get("skus").isJsonObject() ? r.body().getAsJsonObject("skus") : new JsonObject();
        JsonObject s = skuOf(r, g, num(b, "skuId"));
        long status = num(b, "status");
        if (status == 0 && skuUsed(r, num(s, "skuId"), true)) return obj("able", false, "skuId", num(s, "skuId"));
        s.addProperty("status", status);
        s.addProperty("ver", num(b, "ver"));
        g.addProperty("updatedAt", now(r));
        return obj("able", true, "skuId", num(s, "skuId"));
    }

    private static void costLogRow(Req r, long goodsId, String cost, String remark) {
        r.store.insert("costLog", obj("companyId", r.companyId(), "goodsId", goodsId, "cost", Double.parseDouble(cost),
                "createUser", r.accountId(), "createdAt", now(r), "type", 1, "remark", remark));
    }

    private static Object updateCost(Req r) {
        JsonObject g = goods(r, r.lng("goodsId"));
        String cost = r.required("cost", "成本价");
        if (Double.parseDouble(cost) < 0) throw bad("成本价不能小于0");
        g.addProperty("purchasePrice", cost);
        costLogRow(r, num(g, "id"), cost, r.str("remark"));
        return editBean(r, g);
    }

    /** Goods/CostLog (GoodsCostLogListReq): the goods' cost changes oldest first (the log compares each row with the one above), limit a page after the cursor. */
    private static Object costLog(Req r) {
        long goodsId = goods(r, r.lng("goodsId")).get("id").getAsLong();
        List<JsonObject> rows = r.store.list("costLog", c -> num(c, "companyId") == r.companyId() && num(c, "goodsId") == goodsId);
        int from = r.str("after") == null ? 0 : Integer.parseInt(r.str("after"));
        int to = (int) Math.min(rows.size(), from + (r.lng("limit") == null || r.lng("limit") <= 0 ? 20 : r.lng("limit")));
        JsonArray logs = new JsonArray();
        for (int i = from; i < to; i++) {
            JsonObject c = rows.get(i);
            logs.add(obj("logId", num(c, "id"), "cost", c.get("cost"), "createdAt", text(c, "createdAt"),
                    "createUser", staffName(r, num(c, "createUser")), "type", num(c, "type"), "remark", text(c, "remark")));
        }
        return obj("logs", logs, "pageInfo", obj("total", rows.size(), "endCursor", String.valueOf(to), "hasNextPage", to < rows.size()));
    }

    /**
     * Goods/GetGoodsCostInventory (GoodsCostInventoryRemark): the last ten distinct remarks written on cost changes
     * (cost), on goods (goods) and on stock adjustments (inventory), newest first, each as {remark}.
     */
    private static Object costInventoryRemarks(Req r) {
        return obj("cost", recentRemarks(r.store.list("costLog", c -> num(c, "companyId") == r.companyId())),
                "goods", recentRemarks(r.store.ofCompany("goods", r.companyId())),
                "inventory", recentRemarks(r.store.list("inventoryLog", l -> num(l, "companyId") == r.companyId() && num(l, "type") == 2)));
    }

    private static JsonArray recentRemarks(List<JsonObject> rows) {
        JsonArray out = new JsonArray();
        for (String remark : PurchaseSrv.recent(rows, "remark")) out.add(obj("remark", remark));
        return out;
    }

    private static String staffName(Req r, long accountId) {
        JsonObject a = r.store.get("account", accountId);
        return a == null ? null : text(a, "name");
    }

    // ---- searches ----

    private static boolean matches(JsonObject g, String kw) {
        if (kw == null) return true;
        String k = kw.toLowerCase();
        for (String f : new String[]{"goodsName", "goodsNumber", "customNumber"}) {
            String v = text(g, f);
            if (v != null && v.toLowerCase().contains(k)) return true;
        }
        for (JsonElement e : arr(g, "barcodes")) if (k.equals(text(e.getAsJsonObject(), "barcode"))) return true;
        return false;
    }

    private static boolean inCategory(JsonObject g, Long categoryId) {
        if (categoryId == null || categoryId == 0) return true;
        // -4: the app's 未分类, the goods without a category
        if (categoryId == -4) return arr(g, "categories").isEmpty();
        for (JsonElement e : arr(g, "categories")) {
            JsonObject c = e.getAsJsonObject();
            if (num(c, "id") == categoryId) return true;
            for (JsonElement p : arr(c, "path")) if (p.getAsLong() == categoryId) return true;
        }
        return false;
    }

    private static boolean hasTag(JsonObject g, List<Long> tagIds) {
        if (tagIds.isEmpty()) return true;
        for (JsonElement e : arr(g, "tags")) if (tagIds.contains(num(e.getAsJsonObject(), "tagId"))) return true;
        return false;
    }

    private static double goodsStock(Req r, JsonObject g, Long warehouseId) {
        double n = 0;
        for (JsonElement e : arr(g, "skus")) {
            long skuId = num(e.getAsJsonObject(), "skuId");
            for (JsonObject row : r.store.list("inventory", i -> num(i, "skuId") == skuId
                    && (warehouseId == null || num(i, "warehouseId") == warehouseId))) {
                n += row.get("num").getAsDouble();
            }
        }
        return n;
    }

    /** goods-srv v2/search/SearchGoods: GoodsDetailBeanListReq -> GoodsDetailBeanListInfo {page, list}. */
    private static Object searchV2(Req r) {
        String kw = r.str("keyWords"), barcode = r.str("barcode");
        Long cat = r.lng("categoryId"), onSale = r.lng("onSale"), hasInv = r.lng("hasInventory"), tag = r.lng("tagId");
        List<JsonObject> hits = new ArrayList<>();
        for (JsonObject g : allGoods(r)) {
            if (!matches(g, kw) || !inCategory(g, cat) || !hasTag(g, tag == null ? List.of() : List.of(tag))) continue;
            if (barcode != null && !matches(g, barcode)) continue;
            if (onSale != null && num(g, "onSale") != onSale) continue;
            if (hasInv != null && (goodsStock(r, g, null) > 0) != (hasInv == 1)) continue;
            hits.add(g);
        }
        sort(hits, r.str("sort"));
        long from = r.lng("from") == null ? 0 : r.lng("from"), size = r.lng("size") == null ? 20 : r.lng("size");
        JsonArray list = new JsonArray();
        for (int i = (int) from; i < hits.size() && i < from + size; i++) list.add(detail(r, hits.get(i)));
        return obj("page", obj("from", from, "size", size, "total", hits.size()), "list", list);
    }

    /** search/GoodsExistByBarcode {barcode}: the goods carrying that barcode (a scan). */
    private static Object byBarcode(Req r) {
        String code = r.required("barcode", "条码");
        JsonArray list = new JsonArray();
        for (JsonObject g : allGoods(r)) {
            for (JsonElement e : arr(g, "barcodes")) {
                if (code.equals(text(e.getAsJsonObject(), "barcode"))) {
                    list.add(detail(r, g));
                    break;
                }
            }
        }
        return obj("page", obj("from", 0, "size", list.size(), "total", list.size()), "list", list);
    }

    /** "updatedAt:desc", "goodsName:asc", ... (newest first when absent). */
    private static void sort(List<JsonObject> hits, String sort) {
        String field = "id";
        boolean desc = true;
        if (sort != null && sort.contains(":")) {
            field = sort.substring(0, sort.indexOf(':'));
            desc = sort.endsWith("desc");
        }
        String f = field.equals("updatedAt") || field.equals("createdAt") || field.equals("goodsName") ? field : "id";
        Comparator<JsonObject> c = f.equals("id") ? Comparator.comparingLong(g -> num(g, "id"))
                : Comparator.comparing((JsonObject g) -> String.valueOf(text(g, f))).thenComparingLong(g -> num(g, "id"));
        hits.sort(desc ? c.reversed() : c);
    }

    /** A goods' price of the type a price sort sends (-2 its cost; another or none the default type's), in the unit its row shows (0 when none). */
    private static double sortPrice(Req r, JsonObject g, String priceType) {
        String cost = text(g, "purchasePrice");
        if ("-2".equals(priceType)) return cost == null || cost.isEmpty() ? 0 : Double.parseDouble(cost);
        long type = 0, unit = 0;
        for (JsonObject pt : priceTypes(r)) {
            if (String.valueOf(num(pt, "id")).equals(priceType) || type == 0 && pt.get("isDefault").getAsBoolean()) type = num(pt, "id");
        }
        for (JsonElement e : arr(g, "units")) if (num(e.getAsJsonObject(), "isDefault") == 1) unit = num(e.getAsJsonObject(), "unitId");
        String price = OrderSrv.goodsPrice(g, type, unit);
        return price == null ? 0 : Double.parseDouble(price);
    }

    /** The base units of a goods its sales orders (not cancelled) sold. */
    private static double sold(Req r, JsonObject g) {
        double n = 0;
        for (JsonObject o : OrderSrv.orders(r, OrderSrv.Kind.SALES)) {
            if ("canceled".equals(text(o, "orderStatus"))) continue;
            for (JsonElement e : arr(o, "goods")) {
                JsonObject line = e.getAsJsonObject();
                if (num(line, "goodsId") == num(g, "id")) n += OrderSrv.count(line).doubleValue() * line.get("conversionNumber").getAsDouble();
            }
        }
        return n;
    }

    /** aggregation-srv goods search: SearchGoodReq -> SearchGoodListBean {count, goods}, in its sorter's order (1 ascending, 2 descending). */
    private static Object aggregationSearch(Req r) {
        JsonObject b = r.body();
        JsonObject f = b.has("filter") && b.get("filter").isJsonObject() ? b.getAsJsonObject("filter") : new JsonObject();
        String kw = r.str("keyword");
        Long wh = r.lng("warehouseId");
        List<Long> tags = new ArrayList<>();
        for (JsonElement e : arr(f, "tagIds")) if (!e.isJsonNull()) tags.add(e.getAsLong());
        if (kw != null && (r.lng("offset") == null || r.lng("offset") == 0)) {
            r.store.insert("searchWord", obj("companyId", r.companyId(), "accountId", r.accountId(), "keyword", kw));
        }
        List<JsonObject> hits = new ArrayList<>();
        for (JsonObject g : allGoods(r)) {
            if (!matches(g, kw) || !inCategory(g, f.has("categoryId") && !f.get("categoryId").isJsonNull() ? f.get("categoryId").getAsLong() : null)
                    || !hasTag(g, tags)) continue;
            if (f.has("onSale") && !f.get("onSale").isJsonNull() && num(g, "onSale") != f.get("onSale").getAsLong()) continue;
            // inStock 0 全部商品, 1 有货, 2 无货
            if (f.has("inStock") && !f.get("inStock").isJsonNull() && f.get("inStock").getAsInt() != 0
                    && (goodsStock(r, g, wh) > 0) != (f.get("inStock").getAsInt() == 1)) continue;
            hits.add(g);
        }
        JsonObject by = b.has("sorter") && b.get("sorter").isJsonObject() ? b.getAsJsonObject("sorter") : new JsonObject();
        String sort = null;
        for (String[] k : new String[][] {{"updatedSort", "updatedAt"}, {"createdSort", "createdAt"}, {"goodsNameSort", "goodsName"}}) {
            if (by.has(k[0]) && by.get(k[0]).getAsInt() > 0) sort = k[1] + (by.get(k[0]).getAsInt() == 1 ? ":asc" : ":desc");
        }
        sort(hits, sort);
        // 价格 (the price of the priceType sent), 库存 (of the warehouse asked for), 销量 (the number sold), 排序值 (the goods' order)
        for (String k : new String[] {"priceSort", "stockSort", "salesSort", "sortField"}) {
            if (!by.has(k) || by.get(k).getAsInt() <= 0) continue;
            Map<Long, Double> v = new LinkedHashMap<>();
            for (JsonObject g : hits) v.put(num(g, "id"), k.equals("priceSort") ? sortPrice(r, g, r.str("priceType")) : k.equals("stockSort") ? goodsStock(r, g, wh)
                    : k.equals("salesSort") ? sold(r, g) : text(g, "order") == null || text(g, "order").isEmpty() ? 0 : Double.parseDouble(text(g, "order")));
            Comparator<JsonObject> c = Comparator.comparingDouble(g -> v.get(num(g, "id")));
            hits.sort(by.get(k).getAsInt() == 1 ? c : c.reversed());
        }
        long offset = r.lng("offset") == null ? 0 : r.lng("offset"), limit = r.lng("limit") == null ? 30 : r.lng("limit");
        JsonArray goods = new JsonArray();
        for (int i = (int) offset; i < hits.size() && i < offset + limit; i++) {
            JsonObject row = detail(r, hits.get(i));
            // detail() adds up every warehouse: a row answers the stock of the warehouse asked for
            if (wh != null) {
                double n = goodsStock(r, hits.get(i), wh);
                row.addProperty("stock", fmt(n));
                row.addProperty("inventoryStr", unitNums(arr(hits.get(i), "units"), n));
            }
            goods.add(row);
        }
        return obj("count", hits.size(), "goods", goods);
    }

    /**
     * search/history: the caller's goods-search keywords, newest first; search/hot: the store's, most searched first
     * (then newest); each once, ten at most.
     */
    private static Object searchWords(Req r, boolean own) {
        java.util.Map<String, Integer> count = new java.util.LinkedHashMap<>();
        List<JsonObject> words = r.store.list("searchWord", w -> num(w, "companyId") == r.companyId()
                && (!own || num(w, "accountId") == r.accountId()));
        for (int i = words.size() - 1; i >= 0; i--) count.merge(text(words.get(i), "keyword"), 1, Integer::sum);
        List<String> out = new ArrayList<>(count.keySet());
        if (!own) out.sort(Comparator.comparing(count::get).reversed());
        return out.subList(0, Math.min(10, out.size()));
    }

    /** search/suggest {keyword}: the names of the store's goods the keyword finds, ten at most. */
    private static Object suggest(Req r) {
        String kw = r.str("keyword");
        List<String> out = new ArrayList<>();
        for (JsonObject g : allGoods(r)) {
            if (kw != null && matches(g, kw) && !out.contains(text(g, "goodsName")) && out.size() < 10) out.add(text(g, "goodsName"));
        }
        return out;
    }

    /** General/UnitHistory: the unit sets of the store's multi-unit goods, newest first, each once. */
    private static Object unitHistory(Req r) {
        List<JsonObject> all = allGoods(r);
        List<String> seen = new ArrayList<>();
        JsonArray list = new JsonArray();
        for (int i = all.size() - 1; i >= 0; i--) {
            JsonArray units = arr(all.get(i), "units");
            JsonArray out = new JsonArray();
            for (JsonElement e : units) {
                JsonObject u = e.getAsJsonObject();
                out.add(obj("unitName", text(u, "unitName"), "conversionNumber", u.get("conversionNumber"), "default", false));
            }
            if (out.size() > 1 && !seen.contains(out.toString())) {
                seen.add(out.toString());
                list.add(obj("units", out));
            }
        }
        return obj("list", list);
    }

    // ---- categories ----

    private static JsonObject category(Req r, Long id) {
        JsonObject c = id == null ? null : r.store.get("category", id);
        if (c == null || num(c, "companyId") != r.companyId()) throw notFound("分类不存在");
        return c;
    }

    private static List<JsonObject> childRows(Req r, long parentId) {
        List<JsonObject> out = r.store.list("category", c -> num(c, "companyId") == r.companyId() && num(c, "parentId") == parentId);
        out.sort(Comparator.comparingDouble(c -> c.get("sort").getAsDouble()));
        return out;
    }

    /** The ids from the top category down to c's parent. */
    private static JsonArray path(Req r, JsonObject c) {
        List<Long> ids = new ArrayList<>();
        for (long p = num(c, "parentId"); p != 0; p = num(r.store.get("category", p), "parentId")) ids.add(0, p);
        return (JsonArray) Store.json(ids);
    }

    private static int level(Req r, long categoryId) {
        return categoryId == 0 ? 0 : path(r, r.store.get("category", categoryId)).size() + 1;
    }

    /** GoodsCategory; childrenCount only for a category with children (the settings screens read any count as children). */
    private static JsonObject categoryBean(Req r, JsonObject c) {
        int children = childRows(r, num(c, "id")).size();
        return obj("categoryId", num(c, "id"), "categoryName", text(c, "categoryName"), "parentId", num(c, "parentId"),
                "childrenCount", children == 0 ? null : children);
    }

    private static Object children(Req r) {
        Long parent = r.lng("parentId");
        JsonArray out = new JsonArray();
        for (JsonObject c : childRows(r, parent == null ? 0 : parent)) out.add(categoryBean(r, c));
        return obj("children", out);
    }

    private static JsonObject createCategory(Req r, long parentId, String name) {
        if (name == null || name.trim().isEmpty()) throw bad("请输入分类名称");
        if (parentId != 0) category(r, parentId);
        if (level(r, parentId) >= MAX_LEVEL) throw bad("分类最多" + MAX_LEVEL + "级");
        for (JsonObject o : childRows(r, parentId)) {
            if (name.trim().equals(text(o, "categoryName"))) throw bad("分类名称已存在: " + name.trim());
        }
        List<JsonObject> siblings = childRows(r, parentId);
        double sort = siblings.isEmpty() ? 1 : siblings.get(siblings.size() - 1).get("sort").getAsDouble() + 1;
        return r.store.insert("category", obj("companyId", r.companyId(), "parentId", parentId,
                "categoryName", name.trim(), "sort", sort));
    }

    /** Categories/Save: GoodsCategory without categoryId creates one under parentId, with it renames. */
    private static Object saveCategory(Req r) {
        Long id = r.lng("categoryId");
        if (id == null || id == 0) {
            Long parent = r.lng("parentId");
            return categoryBean(r, createCategory(r, parent == null ? 0 : parent, r.str("categoryName")));
        }
        JsonObject c = category(r, id);
        String name = r.required("categoryName", "分类名称");
        for (JsonObject o : childRows(r, num(c, "parentId"))) {
            if (num(o, "id") != id && name.equals(text(o, "categoryName"))) throw bad("分类名称已存在: " + name);
        }
        c.addProperty("categoryName", name);
        for (JsonObject g : allGoods(r)) {
            for (JsonElement e : arr(g, "categories")) {
                if (num(e.getAsJsonObject(), "id") == id) e.getAsJsonObject().addProperty("name", name);
            }
        }
        return categoryBean(r, c);
    }

    private static Object batchCreateCategories(Req r) {
        Long parent = r.lng("parentId");
        JsonArray out = new JsonArray();
        List<String> names = new ArrayList<>();
        for (JsonElement e : arr(r.body(), "category_names")) names.add(e.getAsString());
        if (names.isEmpty()) throw bad("请输入分类名称");
        for (String n : names) out.add(categoryBean(r, createCategory(r, parent == null ? 0 : parent, n)));
        return obj("children", out);
    }

    private static List<JsonObject> goodsInCategory(Req r, Long categoryId) {
        category(r, categoryId);
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject g : allGoods(r)) if (inCategory(g, categoryId)) out.add(g);
        return out;
    }

    /** Categories/Delete: refused while goods are in it or below it; removes its sub-categories too. */
    private static Object deleteCategory(Req r) {
        Long id = r.lng("categoryId");
        JsonObject c = category(r, id);
        if (!goodsInCategory(r, id).isEmpty()) throw bad("该分类下存在商品，不能删除");
        List<JsonObject> todo = new ArrayList<>(List.of(c));
        while (!todo.isEmpty()) {
            JsonObject x = todo.remove(0);
            todo.addAll(childRows(r, num(x, "id")));
            r.store.table("category").remove(num(x, "id"));
        }
        return categoryBean(r, c);
    }

    /** movePositionAfter {id, after}: puts category id right after its sibling "after" (first when none). */
    private static Object moveCategory(Req r) {
        JsonObject c = category(r, r.lng("id"));
        Long after = r.lng("after");
        List<JsonObject> sib = childRows(r, num(c, "parentId"));
        sib.remove(c);
        int at = 0;
        for (int i = 0; i < sib.size(); i++) if (after != null && num(sib.get(i), "id") == after) at = i + 1;
        sib.add(at, c);
        for (int i = 0; i < sib.size(); i++) sib.get(i).addProperty("sort", i + 1);
        return categoryBean(r, c);
    }

    /** BatchMovePosition {parentId, categoryIdList}: moves categories under another parent. */
    private static Object batchMoveCategories(Req r) {
        Long parent = r.lng("parentId");
        long p = parent == null ? 0 : parent;
        for (Long id : ids(r.body(), "categoryIdList")) {
            JsonObject c = category(r, id);
            if (id == p || path(r, p == 0 ? obj("parentId", 0) : category(r, p)).contains(Store.json(id))) {
                throw bad("不能移动到自己的下级分类");
            }
            c.addProperty("parentId", p);
        }
        return new JsonObject();
    }

    private static JsonArray tree(Req r, long parentId, int level, List<String> names) {
        JsonArray out = new JsonArray();
        for (JsonObject c : childRows(r, parentId)) {
            List<String> n = new ArrayList<>(names);
            n.add(text(c, "categoryName"));
            out.add(obj("categoryId", num(c, "id"), "pid", parentId, "level", level, "categoryName", text(c, "categoryName"),
                    "parentsNames", names, "children", tree(r, num(c, "id"), level + 1, n)));
        }
        return out;
    }

    // ---- attributes ----

    private static JsonObject attr(Req r, Long id) {
        JsonObject a = id == null ? null : r.store.get("attr", id);
        if (a == null || num(a, "companyId") != r.companyId()) throw notFound("属性不存在");
        return a;
    }

    private static JsonObject attrBean(JsonObject a) {
        return obj("attrId", num(a, "id"), "attrName", text(a, "attrName"), "options", arr(a, "options"),
                "optionsCount", arr(a, "options").size());
    }

    /** Attr/Save: AttrBeanReq without attrId creates an attribute, with it renames and replaces its options. */
    private static Object saveAttr(Req r) {
        String name = r.required("attrName", "属性名称");
        Long id = r.lng("attrId");
        for (JsonObject o : r.store.ofCompany("attr", r.companyId())) {
            if ((id == null || num(o, "id") != id) && name.equals(text(o, "attrName"))) throw bad("属性名称已存在: " + name);
        }
        JsonObject a = id == null || id == 0 ? r.store.insert("attr", obj("companyId", r.companyId())) : attr(r, id);
        a.addProperty("attrName", name);
        JsonArray options = new JsonArray();
        List<String> values = new ArrayList<>();
        for (JsonElement e : arr(r.body(), "options")) {
            JsonObject o = e.getAsJsonObject();
            String v = text(o, "value");
            if (v == null || v.isEmpty()) continue;
            if (values.contains(v)) throw bad("属性值重复: " + v);
            values.add(v);
            long oid = num(o, "optionId");
            if (oid == 0) oid = num(r.store.insert("attrOption", obj("attrId", num(a, "id"))), "id");
            options.add(obj("optionId", oid, "value", v));
        }
        a.add("options", options);
        return attrBean(a);
    }

    private static Object attrList(Req r) {
        JsonArray attrs = new JsonArray();
        for (JsonObject a : r.store.ofCompany("attr", r.companyId())) attrs.add(attrBean(a));
        return obj("totalCount", attrs.size(), "attrs", attrs);
    }

    private static boolean attrInUse(Req r, long attrId, Long optionId) {
        for (JsonObject g : allGoods(r)) {
            for (JsonElement s : arr(g, "skus")) {
                for (JsonElement p : arr(s.getAsJsonObject(), "skuProperties")) {
                    JsonObject o = p.getAsJsonObject();
                    if (num(o, "attrId") == attrId && (optionId == null || num(o, "optionId") == optionId)) return true;
                }
            }
        }
        return false;
    }

    private static Object deleteAttr(Req r) {
        JsonObject a = attr(r, r.lng("attrId") != null ? r.lng("attrId") : r.lng("id"));
        if (attrInUse(r, num(a, "id"), null)) throw bad("该属性已被商品使用，不能删除");
        r.store.table("attr").remove(num(a, "id"));
        return attrBean(a);
    }

    private static Object deleteOption(Req r) {
        JsonObject a = attr(r, r.lng("attrId") != null ? r.lng("attrId") : r.lng("id"));
        Long optionId = r.lng("optionId");
        if (optionId == null) throw bad("请选择属性值");
        if (attrInUse(r, num(a, "id"), optionId)) throw bad("该属性值已被商品使用，不能删除");
        JsonArray keep = new JsonArray();
        for (JsonElement e : arr(a, "options")) if (num(e.getAsJsonObject(), "optionId") != optionId) keep.add(e);
        a.add("options", keep);
        return attrBean(a);
    }

    // ---- price types and goods settings ----

    /** The store's price types; a store starts with its retail price (零售价) as the default. */
    static List<JsonObject> priceTypes(Req r) {
        List<JsonObject> list = r.store.ofCompany("priceType", r.companyId());
        if (list.isEmpty()) {
            list.add(r.store.insert("priceType", obj("companyId", r.companyId(), "priceName", "零售价",
                    "priceIndex", 0, "isDefault", true, "enabled", true)));
        }
        return list;
    }

    private static JsonArray priceTypeBeans(Req r) {
        JsonArray out = new JsonArray();
        for (JsonObject p : priceTypes(r)) {
            out.add(obj("priceTypeId", num(p, "id"), "priceName", text(p, "priceName"), "defaultPriceName", text(p, "priceName"),
                    "priceIndex", num(p, "priceIndex"), "isDefault", p.get("isDefault"), "enabled", p.get("enabled")));
        }
        return out;
    }

    static Object priceTypeList(Req r) {
        JsonArray prices = priceTypeBeans(r);
        return obj("prices", prices, "totalCount", prices.size());
    }

    private static JsonObject configRow(Req r) {
        JsonObject c = r.store.first("goodsConfig", x -> num(x, "companyId") == r.companyId());
        return c != null ? c : r.store.insert("goodsConfig", obj("companyId", r.companyId(), "enableCustomNumber", true,
                "enableMultiSpec", true, "enableMultiUnit", true));
    }

    private static Object goodsConfig(Req r) {
        JsonObject c = configRow(r);
        return obj("enableCustomNumber", c.get("enableCustomNumber"), "enableMultiSpec", c.get("enableMultiSpec"),
                "enableMultiUnit", c.get("enableMultiUnit"), "prices", priceTypeBeans(r));
    }

    private static Object updateGoodsConfig(Req r) {
        JsonObject c = configRow(r);
        for (String k : new String[]{"enableCustomNumber", "enableMultiSpec", "enableMultiUnit"}) {
            String v = r.str(k);
            if (v != null) c.addProperty(k, Boolean.parseBoolean(v) || v.equals("1"));
        }
        return goodsConfig(r);
    }

    // ---- tags (web/tag-srv): one list per kind, TagType 1 goods, 2 client, 4 supplier ----

    private static final List<String> TAG_KINDS = List.of("", "goods", "client", "", "supplier");

    private static JsonObject tagBean(JsonObject t) {
        return obj("tagId", String.valueOf(num(t, "id")), "tagName", text(t, "tagName"), "type", 0);
    }

    private static JsonObject tag(Req r, String id) {
        JsonObject t = id == null ? null : r.store.get("tag", Long.parseLong(id));
        if (t == null || num(t, "companyId") != r.companyId()) throw notFound("标签不存在");
        return t;
    }

    private static Object tags(Req r) {
        long type = r.lng("type") == null ? 1 : r.lng("type");
        JsonArray out = new JsonArray();
        for (JsonObject t : r.store.ofCompany("tag", r.companyId())) if (num(t, "type") == type) out.add(tagBean(t));
        return out;
    }

    private static long tagKind(Req r) {
        int kind = TAG_KINDS.indexOf(r.params.get("kind"));
        if (kind <= 0) throw notFound("接口不存在: " + r.path);
        return kind;
    }

    private static String tagName(Req r, long type, Long except) {
        String name = r.required("tagName", "标签名称");
        for (JsonObject t : r.store.ofCompany("tag", r.companyId())) {
            if (num(t, "type") == type && name.equals(text(t, "tagName")) && (except == null || num(t, "id") != except)) {
                throw bad("标签名称已存在: " + name);
            }
        }
        return name;
    }

    private static Object createTag(Req r) {
        long type = tagKind(r);
        return tagBean(r.store.insert("tag", obj("companyId", r.companyId(), "type", type, "tagName", tagName(r, type, null))));
    }

    /** Renames a tag, on the goods that carry it too. */
    private static Object updateTag(Req r) {
        tagKind(r);
        JsonObject t = tag(r, r.params.get("tagId"));
        String name = tagName(r, num(t, "type"), num(t, "id"));
        t.addProperty("tagName", name);
        for (JsonObject g : allGoods(r)) {
            for (JsonElement e : arr(g, "tags")) {
                if (num(e.getAsJsonObject(), "tagId") == num(t, "id")) e.getAsJsonObject().addProperty("tagName", name);
            }
        }
        return tagBean(t);
    }

    /** Deletes a tag and takes it off the goods that carry it. */
    private static Object deleteTag(Req r) {
        JsonObject t = tag(r, r.str("tagId"));
        r.store.table("tag").remove(num(t, "id"));
        for (JsonObject g : allGoods(r)) {
            JsonArray keep = new JsonArray();
            for (JsonElement e : arr(g, "tags")) if (num(e.getAsJsonObject(), "tagId") != num(t, "id")) keep.add(e);
            g.add("tags", keep);
        }
        return tagBean(t);
    }

    // ---- stock ----

    private static long defaultWarehouse(Req r) {
        List<JsonObject> whs = r.store.ofCompany("warehouse", r.companyId());
        for (JsonObject w : whs) if (num(w, "isDefault") == 1) return num(w, "id");
        if (whs.isEmpty()) throw bad("请先创建仓库");
        return num(whs.get(0), "id");
    }

    private static JsonObject warehouse(Req r, Long id) {
        JsonObject w = id == null ? null : r.store.get("warehouse", id);
        if (w == null || num(w, "companyId") != r.companyId()) throw notFound("仓库不存在");
        return w;
    }

    /** Stock of a SKU in a warehouse, in base units. */
    static double stock(Req r, long skuId, long warehouseId) {
        JsonObject row = r.store.first("inventory", i -> num(i, "skuId") == skuId && num(i, "warehouseId") == warehouseId);
        return row == null ? 0 : row.get("num").getAsDouble();
    }

    /**
     * Changes a SKU's stock in a warehouse (by delta, or to an amount when absolute) and logs it;
     * other parts of the server (stock documents, orders) change stock through here too.
     */
    static double change(Req r, long goodsId, long skuId, long warehouseId, double n, boolean delta, String remark, long type) {
        JsonObject row = r.store.first("inventory", i -> num(i, "skuId") == skuId && num(i, "warehouseId") == warehouseId);
        if (row == null) {
            row = r.store.insert("inventory", obj("companyId", r.companyId(), "goodsId", goodsId, "skuId", skuId,
                    "warehouseId", warehouseId, "num", 0));
        }
        double before = row.get("num").getAsDouble();
        double after = delta ? before + n : n;
        row.addProperty("num", after);
        r.store.insert("inventoryLog", obj("companyId", r.companyId(), "goodsId", goodsId, "skuId", skuId,
                "warehouseId", warehouseId, "num", after - before, "remainNum", after, "remark", remark, "type", type,
                "userId", r.accountId(), "time", now(r)));
        return after;
    }

    private static JsonObject skuOf(Req r, JsonObject g, Long skuId) {
        for (JsonElement e : arr(g, "skus")) {
            if (skuId == null || num(e.getAsJsonObject(), "skuId") == skuId) return e.getAsJsonObject();
        }
        throw notFound("商品规格不存在");
    }

    private static JsonObject inventoryBean(Req r, JsonObject g, long skuId, Long warehouseId) {
        double n = 0;
        if (warehouseId != null) n = stock(r, skuId, warehouseId);
        else for (JsonObject w : r.store.ofCompany("warehouse", r.companyId())) n += stock(r, skuId, num(w, "id"));
        return obj("goodsId", num(g, "id"), "skuId", skuId, "warehouseId", warehouseId, "num", n,
                "unitNum", unitNums(arr(g, "units"), n));
    }

    /** inventoryInfoList {skuInfos:[{goodsId, skuId}]}: each SKU's stock in each warehouse. */
    private static Object inventoryInfoList(Req r) {
        JsonArray out = new JsonArray();
        for (JsonElement e : arr(r.body(), "skuInfos")) {
            JsonObject q = e.getAsJsonObject();
            JsonObject g = goods(r, num(q, "goodsId"));
            List<Long> skus = new ArrayList<>();
            if (num(q, "skuId") != 0) skus.add(num(skuOf(r, g, num(q, "skuId")), "skuId"));
            else for (JsonElement s : arr(g, "skus")) skus.add(num(s.getAsJsonObject(), "skuId"));
            for (long skuId : skus) {
                for (JsonObject w : r.store.ofCompany("warehouse", r.companyId())) out.add(inventoryBean(r, g, skuId, num(w, "id")));
            }
        }
        return out;
    }

    private static Object inventoryInfo(Req r) {
        JsonObject g = goods(r, r.lng("goodsId"));
        return inventoryBean(r, g, num(skuOf(r, g, r.lng("skuId")), "skuId"), r.lng("warehouseId"));
    }

    /** goodsTotalList {goodsIds}: each goods' stock over all SKUs and warehouses. */
    private static Object goodsTotalList(Req r) {
        JsonArray out = new JsonArray();
        for (Long id : ids(r.body(), "goodsIds")) {
            JsonObject g = goods(r, id);
            double n = goodsStock(r, g, null);
            out.add(obj("goodsId", id, "num", n, "unitNum", unitNums(arr(g, "units"), n)));
        }
        return out;
    }

    /** stock-srv inventory/adjustment {goodsId, skuId, warehouseId, num, remark}: sets the counted stock. */
    private static Object adjust(Req r) {
        JsonObject g = goods(r, r.lng("goodsId"));
        long skuId = num(skuOf(r, g, r.lng("skuId")), "skuId");
        long wh = num(warehouse(r, r.lng("warehouseId") == null ? defaultWarehouse(r) : r.lng("warehouseId")), "id");
        String n = r.required("num", "库存数量");
        double after;
        try {
            after = Double.parseDouble(n);
        } catch (NumberFormatException e) {
            throw bad("库存数量不是数字: " + n);
        }
        change(r, num(g, "id"), skuId, wh, after, false, r.str("remark"), 2);
        return inventoryBean(r, g, skuId, wh);
    }

    /** stock-srv inventory/inventoryRecord (InventoryLogListReq): a SKU's stock changes, newest first, by day. */
    private static Object inventoryRecord(Req r) {
        JsonObject g = goods(r, r.lng("goodsId"));
        Long skuId = r.lng("skuId");
        List<JsonObject> rows = r.store.list("inventoryLog", l -> num(l, "companyId") == r.companyId()
                && num(l, "goodsId") == num(g, "id") && (skuId == null || num(l, "skuId") == skuId));
        Map<String, JsonArray> byDay = new LinkedHashMap<>();
        JsonArray units = arr(g, "units");
        for (int i = rows.size() - 1; i >= 0; i--) {
            JsonObject l = rows.get(i).deepCopy();
            l.addProperty("inventoryRecordId", num(l, "id"));
            l.addProperty("unitNum", unitNums(units, l.get("num").getAsDouble()));
            l.addProperty("remainNumUnit", unitNums(units, l.get("remainNum").getAsDouble()));
            l.addProperty("userName", staffName(r, num(l, "userId")));
            byDay.computeIfAbsent(text(l, "time").substring(0, 10), k -> new JsonArray()).add(l);
        }
        JsonArray out = new JsonArray();
        byDay.forEach((day, list) -> out.add(obj("date", day, "list", list)));
        return out;
    }

    /**
     * report-srv goods/outofstock {page, pageSize, sort}: the goods whose stock (all warehouses, base units) is
     * below their warning number (forewarnNum, base units), by the shortage (desc unless sort is "asc"), paged.
     */
    private static Object outOfStock(Req r) {
        List<JsonObject[]> rows = new ArrayList<>();
        for (JsonObject g : allGoods(r)) {
            if (!g.has("forewarnNum") || g.get("forewarnNum").isJsonNull()) continue;
            double warn = g.get("forewarnNum").getAsDouble();
            double stock = goodsStock(r, g, null);
            if (stock >= warn) continue;
            JsonArray units = arr(g, "units");
            JsonArray fields = new JsonArray();
            for (JsonElement e : arr(g, "customFields")) {
                if (e.isJsonObject() && text(e.getAsJsonObject(), "value") != null) fields.add(text(e.getAsJsonObject(), "value"));
            }
            JsonArray res = arr(g, "resources");
            String thumb = res.size() > 0 && res.get(0).isJsonObject() ? text(res.get(0).getAsJsonObject(), "url") : "";
            JsonObject row = obj("goodsId", num(g, "id"), "goodsName", text(g, "goodsName"),
                    "customNumber", text(g, "customNumber"), "customGoodsFields", fields, "thumb", thumb,
                    "inventoryStr", unitNums(units, stock), "forewarnNumStr", unitNums(units, warn),
                    "lessForewarnNumStr", unitNums(units, warn - stock));
            rows.add(new JsonObject[]{row, obj("less", warn - stock)});
        }
        Comparator<JsonObject[]> byLess = Comparator.comparingDouble(a -> a[1].get("less").getAsDouble());
        rows.sort("asc".equals(r.str("sort")) ? byLess : byLess.reversed());
        long page = r.lng("page") == null ? 1 : r.lng("page");
        long size = r.lng("pageSize") == null ? 30 : r.lng("pageSize");
        JsonArray list = new JsonArray();
        for (int i = (int) ((page - 1) * size); i < rows.size() && i < page * size; i++) list.add(rows.get(i)[0]);
        return obj("list", list, "total", rows.size());
    }
}
