/*
 * Part of the stand-in backend server (see StubServer): the goods settings the settings screens keep in
 * web/goods-srv (price types, custom fields, the barcode index with the store code and the task that gives barcodes to goods
 * without one), how the online store shows goods (displayConfig) and the barcode rule of web/config-srv
 * (company/barcode, saveBarcode). Price types are the
 * rows GoodsSrv reads (table "priceType"), custom fields the rows of "customField".
 */
package server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.List;

import static server.StubServer.Access.COMPANY;
import static server.Store.num;
import static server.Store.obj;
import static server.Store.text;

final class GoodsConfigSrv {
    private static final String G = "web/goods-srv/v1/";
    /** Task status of BarcodeCreateStatus: 3 = finished; isTask 2 = a task has run. */
    static final long FINISHED = 3, HAS_RUN = 2;
    static final int MAX_PRICE_TYPES = 10;
    /** Custom field slots of a store (the settings list shows five, then the rest under its "more" header). */
    static final int SLOTS = 10;

    static void register(StubServer s) {
        s.on("POST", G + "Config/SavePriceType", COMPANY, GoodsConfigSrv::savePriceType);
        s.on("POST", G + "Config/GetCustomFieldList", COMPANY, GoodsConfigSrv::customFields);
        s.on("GET", G + "Config/GetCustomField", COMPANY, r -> fieldBean(field(r, r.lng("fieldId"))));
        s.on("POST", G + "Config/SaveCustomField", COMPANY, GoodsConfigSrv::saveCustomField);
        s.on("GET", G + "GoodsBarcode/GetBarcodeIndex", COMPANY, r -> obj("index", index(r),
                "companyIdLastFour", storeCode(r)));
        s.on("POST", G + "GoodsBarcode/MatchBarcodeToGoods", COMPANY, GoodsConfigSrv::matchBarcodes);
        s.on("GET", G + "GoodsBarcode/MatchBarcodeToGoodsTaskStatus", COMPANY, GoodsConfigSrv::taskStatus);
        s.on("GET", "web/config-srv/v0/company/barcode", COMPANY, GoodsConfigSrv::barcodeRule);
        s.on("POST", "web/config-srv/v0/company/saveBarcode", COMPANY, GoodsConfigSrv::saveBarcodeRule);
        s.on("GET", G + "displayConfig/Get", COMPANY, GoodsConfigSrv::displayConfig);
        s.on("POST", G + "displayConfig/Update", COMPANY, GoodsConfigSrv::updateDisplayConfig);
    }

    // ---- how the online store shows goods (GoodsDisplayConfig) ----

    /** The columns of the store's goods list and goods detail a new store starts with: key, name, required. */
    private static final String[][] LIST_COLUMNS = {{"goodsName", "商品名称", "T"}, {"price", "价格", "T"}, {"unit", "单位", "F"},
            {"inventory", "库存", "F"}, {"customNumber", "商品编码", "F"}};
    private static final String[][] DETAIL_COLUMNS = {{"goodsName", "商品名称", "T"}, {"price", "价格", "T"}, {"unit", "单位", "F"},
            {"inventory", "库存", "F"}, {"customNumber", "商品编码", "F"}, {"barcode", "条码", "F"}, {"spec", "规格", "F"}};
    private static final String[] DISPLAY_KEYS = {"underlinedPriceId", "listLayoutStyle", "displayBarCode", "displayColumnList", "displayColumnDetail"};

    private static JsonArray columns(String[][] table) {
        JsonArray out = new JsonArray();
        for (String[] c : table) out.add(obj("key", c[0], "value", c[1], "required", c[2].equals("T"), "enable", true));
        return out;
    }

    private static JsonObject displayRow(Req r) {
        JsonObject d = r.store.first("goodsDisplay", x -> num(x, "companyId") == r.companyId());
        if (d != null) return d;
        d = r.store.insert("goodsDisplay", obj("companyId", r.companyId(), "listLayoutStyle", 1, "displayBarCode", 1));
        d.add("displayColumnList", columns(LIST_COLUMNS));
        d.add("displayColumnDetail", columns(DETAIL_COLUMNS));
        return d;
    }

    /** GoodsDisplayConfig, with the store's price types to pick the underlined price from. */
    private static Object displayConfig(Req r) {
        JsonObject out = new JsonObject();
        JsonObject d = displayRow(r);
        for (String k : DISPLAY_KEYS) if (d.has(k)) out.add(k, d.get(k));
        JsonArray prices = new JsonArray();
        for (JsonObject p : GoodsSrv.priceTypes(r)) {
            prices.add(obj("priceTypeId", num(p, "id"), "priceName", text(p, "priceName"), "priceIndex", num(p, "priceIndex"),
                    "isDefault", p.get("isDefault"), "enabled", p.get("enabled")));
        }
        out.add("priceTypes", prices);
        return out;
    }

    /** Keeps what is sent of a GoodsDisplayConfig; the underlined price must be one of the store's price types. */
    private static Object updateDisplayConfig(Req r) {
        JsonObject d = displayRow(r);
        JsonObject body = r.body();
        Long underlined = r.lng("underlinedPriceId");
        if (underlined != null) {
            JsonObject p = r.store.get("priceType", underlined);
            if (p == null || num(p, "companyId") != r.companyId()) throw new StubServer.ApiError(StubServer.BAD_REQUEST, "价格类型不存在");
        }
        for (String k : DISPLAY_KEYS) {
            JsonElement e = body.get(k);
            if (e != null && !e.isJsonNull()) d.add(k, e);
        }
        return displayConfig(r);
    }

    // ---- price types ----

    /** New (no priceTypeId) or changed price type; the default one stays enabled, names are unique. */
    private static Object savePriceType(Req r) {
        List<JsonObject> types = GoodsSrv.priceTypes(r);
        String name = r.required("priceName", "价格名称");
        Long id = r.lng("priceTypeId");
        // the price setting screen names the type it changes by its priceIndex
        Long index = r.lng("priceIndex");
        for (JsonObject p : types) if (id == null && index != null && num(p, "priceIndex") == index) id = num(p, "id");
        for (JsonObject p : types) {
            if (name.equals(text(p, "priceName")) && (id == null || num(p, "id") != id)) {
                throw new StubServer.ApiError(StubServer.BAD_REQUEST, "价格名称已存在");
            }
        }
        JsonObject p;
        if (id == null) {
            if (types.size() >= MAX_PRICE_TYPES) throw new StubServer.ApiError(StubServer.BAD_REQUEST, "价格类型已达上限");
            long next = 0;
            for (JsonObject t : types) next = Math.max(next, num(t, "priceIndex") + 1);
            p = r.store.insert("priceType", obj("companyId", r.companyId(), "priceIndex", next, "isDefault", false));
        } else {
            p = r.store.get("priceType", id);
            if (p == null || num(p, "companyId") != r.companyId()) throw new StubServer.ApiError(StubServer.BAD_REQUEST, "价格类型不存在");
        }
        p.addProperty("priceName", name);
        String enabled = r.str("enabled");
        boolean isDefault = p.get("isDefault").getAsBoolean();
        p.addProperty("enabled", isDefault || enabled == null || Boolean.parseBoolean(enabled));
        return obj("priceTypeId", num(p, "id"), "priceName", name, "defaultPriceName", name,
                "priceIndex", num(p, "priceIndex"), "isDefault", isDefault, "enabled", p.get("enabled"));
    }

    // ---- custom fields ----

    private static JsonObject fieldBean(JsonObject f) {
        JsonObject b = f.deepCopy();
        b.remove("id");
        b.remove("companyId");
        b.addProperty("fieldId", num(f, "id"));
        return b;
    }

    private static JsonObject field(Req r, Long id) {
        JsonObject f = id == null ? null : r.store.get("customField", id);
        if (f == null || num(f, "companyId") != r.companyId()) throw new StubServer.ApiError(StubServer.BAD_REQUEST, "自定义属性不存在");
        return f;
    }

    /** The store's custom field slots (a new store starts with SLOTS of them, disabled, each with a plain name). */
    private static List<JsonObject> slots(Req r) {
        List<JsonObject> rows = r.store.ofCompany("customField", r.companyId());
        for (long i = rows.size() + 1; i <= SLOTS; i++) {
            rows.add(r.store.insert("customField", obj("companyId", r.companyId(), "fieldIndex", i, "fieldName", "自定义字段" + i,
                    "enabled", false, "display", 0, "inputType", "text", "options", new JsonArray())));
        }
        return rows;
    }

    /** CustomFieidListInfo, by field index; FieldListReq.enabled filters when given. */
    private static Object customFields(Req r) {
        String enabled = r.str("enabled");
        JsonArray out = new JsonArray();
        List<JsonObject> rows = slots(r);
        rows.sort((a, b) -> Long.compare(num(a, "fieldIndex"), num(b, "fieldIndex")));
        for (JsonObject f : rows) {
            if (enabled == null || Boolean.parseBoolean(enabled) == f.get("enabled").getAsBoolean()) out.add(fieldBean(f));
        }
        return obj("fields", out);
    }

    /** CustomField: sets the store's slot at fieldIndex (as the settings screen sends it), or the field of fieldId. */
    private static Object saveCustomField(Req r) {
        String name = r.required("fieldName", "属性名称");
        Long index = r.lng("fieldIndex");
        JsonObject f = null;
        for (JsonObject o : slots(r)) if (index != null && num(o, "fieldIndex") == index) f = o;
        if (f == null) f = field(r, r.lng("fieldId"));
        for (JsonObject o : slots(r)) {
            if (name.equals(text(o, "fieldName")) && o != f) throw new StubServer.ApiError(StubServer.BAD_REQUEST, "属性名称已存在");
        }
        JsonObject body = r.body();
        f.addProperty("fieldName", name);
        f.addProperty("enabled", r.str("enabled") == null || Boolean.parseBoolean(r.str("enabled")));
        f.addProperty("display", r.lng("display") == null ? 1 : r.lng("display"));
        f.addProperty("inputType", r.str("inputType") == null ? "text" : r.str("inputType"));
        JsonElement options = body.get("options");
        f.add("options", options != null && options.isJsonArray() ? options : new JsonArray());
        return fieldBean(f);
    }

    // ---- barcodes ----

    private static JsonObject rule(Req r) {
        JsonObject c = r.store.first("barcodeRule", x -> num(x, "companyId") == r.companyId());
        return c != null ? c : r.store.insert("barcodeRule", obj("companyId", r.companyId(),
                "printSetting", "{\"autoBarCode\":\"F\"}", "next", 1));
    }

    /** The next number of the store's own barcodes. */
    private static long index(Req r) {
        return num(rule(r), "next");
    }

    private static Object barcodeRule(Req r) {
        return obj("key", "printSetting", "printSetting", text(rule(r), "printSetting"));
    }

    private static Object saveBarcodeRule(Req r) {
        String setting = r.str("printSetting") != null ? r.str("printSetting") : r.str("value");
        if (setting == null) throw new StubServer.ApiError(StubServer.BAD_REQUEST, "请选择条码规则");
        rule(r).addProperty("printSetting", setting);
        return barcodeRule(r);
    }

    private static List<JsonObject> goodsWithoutBarcode(Req r) {
        return r.store.list("goods", g -> num(g, "companyId") == r.companyId()
                && !OrderSrv.deleted(g)
                && (!g.has("barcodes") || g.getAsJsonArray("barcodes").size() == 0));
    }

    /** The barcode rule's 店铺代码: the last four digits of the store id. */
    private static String storeCode(Req r) {
        return String.format("%04d", r.companyId() % 10000);
    }

    /** Gives every goods without a barcode the store's next number (EAN-13: 20, the store code, the number, the check digit); the task finishes at once. */
    private static Object matchBarcodes(Req r) {
        JsonObject rule = rule(r);
        List<JsonObject> goods = goodsWithoutBarcode(r);
        long next = num(rule, "next");
        for (JsonObject g : goods) {
            String code = String.format("20%s%06d", storeCode(r), next++);
            int sum = 0;
            for (int i = 0; i < 12; i++) sum += (code.charAt(i) - '0') * (i % 2 == 0 ? 1 : 3);
            code += (10 - sum % 10) % 10;
            long bid = num(r.store.insert("barcode", obj("companyId", r.companyId(), "goodsId", num(g, "id"))), "id");
            JsonArray barcodes = new JsonArray();
            barcodes.add(obj("barcodeId", bid, "barcode", code, "unitId", g.has("unitId") ? num(g, "unitId") : 0));
            g.add("barcodes", barcodes);
        }
        rule.addProperty("next", next);
        rule.addProperty("lastSum", goods.size());
        rule.addProperty("lastSuccess", goods.size());
        rule.addProperty("taskRun", true);
        return taskStatus(r);
    }

    private static Object taskStatus(Req r) {
        JsonObject rule = rule(r);
        boolean run = rule.has("taskRun");
        return obj("needMatchBarcodeSum", goodsWithoutBarcode(r).size(), "isTask", run ? HAS_RUN : 1,
                "status", run ? FINISHED : 0, "successCount", run ? num(rule, "lastSuccess") : null,
                "failedCount", 0, "sumCount", run ? num(rule, "lastSum") : null);
    }
}
