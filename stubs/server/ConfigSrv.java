/*
 * Part of the stand-in backend server (see StubServer): web/config-srv — a store's settings.
 * Each setting is kept as the JSON text the app sends (SettingInfoReq {key, value}) under its
 * SettingOriginalInfo field name (a write updates the fields it sends); a read answers SettingOriginalInfo. A new store starts with every
 * section empty ("{}"), so the app's own defaults apply until it saves one.
 */
package server;

import com.google.gson.JsonObject;

import java.util.List;

import static server.StubServer.Access.COMPANY;
import static server.Store.num;
import static server.Store.obj;

final class ConfigSrv {
    /** web/config-srv/v0/company/<path> read and written as SettingOriginalInfo. */
    static final List<String> PATHS = List.of("operation", "system", "system-inventory", "SystemPush", "store",
            "store-company-announcement", "store-show-price", "payChannel", "system-sale", "system-procurement",
            "system-price-decimal", "system-quantity-decimal", "system-costing-method");
    /** SettingOriginalInfo's JSON-text sections. */
    static final List<String> SECTIONS = List.of("costingMethodSetting", "priceDecimalSetting",
            "quantityDecimalSetting", "saleSetting", "operationSetting", "peopleNum", "procurementSetting",
            "storeCompanyAnnouncement", "storeSetting", "storeShowPriceSetting", "storeInfo", "orderSetting",
            "payChannel", "pushSetting", "orderPriceLimitSetting", "inventorySetting");
    static final long UNLIMITED_PRICE = 0L, COST_PRICE = -2L;

    static void register(StubServer s) {
        s.on("GET", "web/config-srv/v0/company/{path}", COMPANY, ConfigSrv::read);
        s.on("POST", "web/config-srv/v0/company/{path}", COMPANY, ConfigSrv::write);
        s.on("GET", "web/config-srv/v0/company/SystemSaleOrderLimit", COMPANY, ConfigSrv::saleOrderLimit);
        s.on("POST", "web/config-srv/v0/company/SaveSystemSaleOrderLimit", COMPANY, ConfigSrv::saveSaleOrderLimit);
    }

    static void initCompany(Store store, long companyId) {
        JsonObject row = obj("companyId", companyId, "saleOrderLimitPriceTypeId", UNLIMITED_PRICE);
        for (String k : SECTIONS) if (!k.equals("orderPriceLimitSetting")) row.addProperty(k, "{}");
        store.insert("setting", row);
    }

    static JsonObject settings(Store store, long companyId) {
        return store.ofCompany("setting", companyId).get(0);
    }

    private static void checkPath(Req r) {
        if (!PATHS.contains(r.params.get("path"))) {
            throw new StubServer.ApiError(StubServer.NOT_FOUND, "接口不存在: " + r.path);
        }
    }

    /** SettingOriginalInfo: every section of the store plus its contact and mobile. */
    private static Object read(Req r) {
        checkPath(r);
        JsonObject row = settings(r.store, r.companyId());
        JsonObject company = r.store.get("company", r.companyId());
        JsonObject out = obj("contact", Store.text(company, "contact"), "mobile", Store.text(company, "mobile"));
        for (String k : SECTIONS) if (row.has(k)) out.add(k, row.get(k));
        return out;
    }

    private static Object write(Req r) {
        checkPath(r);
        String key = r.required("key", "设置项");
        String value = r.required("value", "设置内容");
        if (!SECTIONS.contains(key)) throw new StubServer.ApiError(StubServer.BAD_REQUEST, "未知的设置项: " + key);
        JsonObject posted;
        try {
            posted = com.google.gson.JsonParser.parseString(value).getAsJsonObject();
        } catch (RuntimeException e) {
            throw new StubServer.ApiError(StubServer.BAD_REQUEST, "设置内容不是JSON对象: " + key);
        }
        // a section is updated by the fields sent: the app sends a part of one (OperateSettingActivity
        // sends four fields of operationSetting, GoodsSearchModeActivity the whole)
        JsonObject row = settings(r.store, r.companyId());
        JsonObject section = row.has(key) ? com.google.gson.JsonParser.parseString(row.get(key).getAsString()).getAsJsonObject() : new JsonObject();
        for (java.util.Map.Entry<String, com.google.gson.JsonElement> e : posted.entrySet()) section.add(e.getKey(), e.getValue());
        row.addProperty(key, section.toString());
        return read(r);
    }

    /** PriceTypeBean of the price a sales order may not go below (0 = no limit, -2 = cost). */
    private static Object saleOrderLimit(Req r) {
        long id = num(settings(r.store, r.companyId()), "saleOrderLimitPriceTypeId");
        String name = id == UNLIMITED_PRICE ? "不限价" : id == COST_PRICE ? "成本价" : null;
        if (name == null) {
            JsonObject type = r.store.first("priceType", p -> num(p, "companyId") == r.companyId() && num(p, "id") == id);
            name = type == null ? null : Store.text(type, "priceName");
        }
        return obj("priceTypeId", id, "priceName", name, "enabled", true);
    }

    private static Object saveSaleOrderLimit(Req r) {
        Long id = r.lng("priceTypeId");
        boolean known = id != null && (id == UNLIMITED_PRICE || id == COST_PRICE
                || r.store.first("priceType", p -> num(p, "companyId") == r.companyId() && num(p, "id") == id) != null);
        if (!known) throw new StubServer.ApiError(StubServer.BAD_REQUEST, "价格类型不存在");
        settings(r.store, r.companyId()).addProperty("saleOrderLimitPriceTypeId", id);
        return obj("result", true);
    }
}
