/*
 * Part of the stand-in backend server (see StubServer): web/config-srv — a store's settings.
 * Each setting is kept as the JSON text the app sends (SettingInfoReq {key, value}) under its
 * SettingOriginalInfo field name (a write updates the fields it sends); a read answers SettingOriginalInfo. A new store starts with every
 * section empty ("{}"), so the app's own defaults apply until it saves one. Also who gets each push
 * (0 register, 1 receipt, 2 order): the creator, the client's salesperson, roles and staff of the store.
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
        s.on("GET", "web/config-srv/v0/company/SystemPushPeople", COMPANY, ConfigSrv::pushPeople);
        s.on("POST", "web/config-srv/v0/company/SaveSystemPushPeople", COMPANY, ConfigSrv::savePushPeople);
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

    static final List<String> PUSH_TYPES = List.of("0", "1", "2");

    private static String pushType(String type) {
        if (type == null || !PUSH_TYPES.contains(type)) throw new StubServer.ApiError(StubServer.BAD_REQUEST, "未知的推送类型: " + type);
        return type;
    }

    /** SystemPushPeopleResult {admin, beStaff, rids, sids} of a push type; nobody is chosen until the store saves. */
    private static Object pushPeople(Req r) {
        String type = pushType(r.str("pushType"));
        JsonObject saved = r.store.first("pushPeople", p -> num(p, "companyId") == r.companyId() && type.equals(Store.text(p, "pushType")));
        if (saved == null) return obj("admin", 0, "beStaff", 0, "rids", List.of(), "sids", List.of());
        return obj("admin", num(saved, "admin"), "beStaff", num(saved, "beStaff"), "rids", saved.get("rids"), "sids", saved.get("sids"));
    }

    /** SavePushPeopleRequest {pushType, pushPeople}: the receivers, roles and staff of this store only. */
    private static Object savePushPeople(Req r) {
        String type = pushType(r.str("pushType"));
        com.google.gson.JsonElement given = r.body().get("pushPeople");
        if (given == null || !given.isJsonObject()) throw new StubServer.ApiError(StubServer.BAD_REQUEST, "请选择推送人");
        JsonObject people = given.getAsJsonObject();
        List<String> rids = Store.strings(people, "rids"), sids = Store.strings(people, "sids");
        for (String rid : rids) {
            if (r.store.first("role", x -> num(x, "companyId") == r.companyId() && String.valueOf(num(x, "id")).equals(rid)) == null) {
                throw new StubServer.ApiError(StubServer.BAD_REQUEST, "角色不存在: " + rid);
            }
        }
        for (String sid : sids) {
            if (r.store.first("staff", m -> num(m, "companyId") == r.companyId() && num(m, "status") == 1
                    && String.valueOf(num(m, "accountId")).equals(sid)) == null) {
                throw new StubServer.ApiError(StubServer.BAD_REQUEST, "员工不存在或已停用: " + sid);
            }
        }
        JsonObject row = r.store.first("pushPeople", p -> num(p, "companyId") == r.companyId() && type.equals(Store.text(p, "pushType")));
        if (row == null) row = r.store.insert("pushPeople", obj("companyId", r.companyId(), "pushType", type));
        row.addProperty("admin", num(people, "admin") == 1 ? 1 : 0);
        row.addProperty("beStaff", num(people, "beStaff") == 1 ? 1 : 0);
        row.add("rids", Store.json(rids));
        row.add("sids", Store.json(sids));
        return obj("result", true);
    }
}
