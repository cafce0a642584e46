/*
 * Part of the stand-in backend server (see StubServer): web/ucenter-srv — accounts, stores
 * (companies), staff memberships with their roles, store switch, and the authorization elements
 * a role grants. Also the first-run data: one account, its store and (through StockSrv) one
 * warehouse. A store is on trial from its creation for StubServer.TRIAL_DAYS days; the server
 * never reports a paid version.
 * Account (name, head image, phone and e-mail bound by a code printed on the console as the login
 * code is, devices, invites), store profile (create, update, QR), staff accounts with their roles
 * and warehouses, the permission catalog a role is built from, and config-srv's industry and
 * district lists and staff settings. WeChat can't be reached from here: binding it is refused.
 */
package server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import static server.StubServer.Access.COMPANY;
import static server.StubServer.Access.PUBLIC;
import static server.StubServer.Access.TOKEN;
import static server.Store.num;
import static server.Store.obj;
import static server.Store.text;

final class UcenterSrv {
    /** The first-run account: log in with this phone number and the SMS code the server prints. */
    static final String FIRST_MOBILE = "13800000000";
    static final long NOT_MEMBER = 101006001L;
    static final long VERSION_TRIAL = 1L;
    static final String U = "web/ucenter-srv/v0/";
    /** Staff accounts a store on trial may open (the owner included). */
    static final int TRIAL_STAFF = 5;
    /** The home modules (AccountInfoBean.menu) an owner may open. */
    static final List<String> MODULES = List.of("sell", "buy", "stock", "fund", "report", "promotion");
    /**
     * Pages and elements of the app's authorization (AuthorizationPages) that a store owner is
     * granted; "+" marks a page that also has its purchase twin "p_<page>".
     */
    private static final String OWNER_GRANTS = "homePage:fund,report;"
            + "+cart:goodsAdd,goodsDecrease,draft,pricetypeList,selectGoods,saveAsDraft,amount,scan;"
            + "+cartSubmit:done,discount,orderAmount,outStock,amount,balance,staff;+cancelOrder:amount;"
            + "+orderDetail:outStock,payButtom,grossProfit,cost;stock_orderDetail:cost;"
            + "+onlineOrder:edit,cancel,confirm,grossProfit;+orderOperations:copy,edit,back,changeStaff,cancel;"
            + "+addCartDetail:Modify.Price,cost;stock_addCartDetailPage:cost;+orderList:Order.ViewAll,statistics;"
            + "+clientList:orderCreate,selectStaff,addClient;+visitList:check;"
            + "+clientDetail:orderCreate,amountBack,amount,edit;+addClient:staff,save,price;"
            + "+editClient:staff,save,price;+ClientChooseTag:add,edit,delete;+ClientAddTag:save;"
            + "ClientDeleteTag:save;recentGoods:goodsAdd,goodsDecrease;addGoods:save,stock,cost;"
            + "editGoods:save,stock,cost;+goodsList:goodsAdd,goodsDecrease,add,edit,putaway,soldOut,"
            + "changeCategories,changeTag,changePrice,delete,cost;goodsDetail:goodsAdd,goodsDecrease,goodsNum,"
            + "discount,price,edit,putaway,soldOut,copy,delete,cost;goodsAdjustment:stock,cost;costAdjustment:save;"
            + "categoriesSetting:add,edit,delete,addChilden;chooseCategories:setting;chooseAttr:add,delete;"
            + "chooseOption:edit,delete;chooseTag:add,edit,delete;setting:settingAccount,store,goods,system,"
            + "storeSetting;goodsSetting:No,attr,unit;systemList:arrow;storeSetting:arrow,switch,input;store:save;"
            + "settingAccount:add;printServer:settingPrint;settingPrint:save;addCloudPrint:save;cloudPrint:add,delete;"
            + "editTemplate:save;addTemplate:save;templateList:delete,add,arrow;stock_report:full_amount;"
            + "stock_cart:cost,selectGoods";

    static void register(StubServer s) {
        s.on("GET", "web/ucenter-srv/v0/account/info", TOKEN, UcenterSrv::accountInfo);
        s.on("GET", "web/ucenter-srv/v0/company/get/{companyId}", TOKEN, UcenterSrv::getCompany);
        s.on("GET", "web/ucenter-srv/v0/company/names", TOKEN, UcenterSrv::companyNames);
        s.on("POST", "web/ucenter-srv/v0/company/switch", TOKEN, UcenterSrv::switchCompany);
        s.on("GET", "web/ucenter-srv/v1/auth/elements", COMPANY, UcenterSrv::authElements);
        s.on("GET", "web/ucenter-srv/v0/auth/elements", COMPANY, UcenterSrv::pageElements);
        s.on("POST", U + "account/updateInfo", TOKEN, r -> updateAccount(r, "name"));
        s.on("POST", U + "account/updateHeadImg", TOKEN, r -> updateAccount(r, "headImgUrl"));
        s.on("POST", U + "account/bindSendMobileCode", TOKEN, r -> bindSend(r, "mobile"));
        s.on("POST", U + "account/bindCheckMobileCode", TOKEN, r -> bindCheck(r, "mobile"));
        s.on("POST", U + "account/bindSendEmailCode", TOKEN, r -> bindSend(r, "email"));
        s.on("POST", U + "account/bindCheckEmailCode", TOKEN, r -> bindCheck(r, "email"));
        s.on("POST", U + "account/bindWechat", TOKEN, r -> {
            throw new StubServer.ApiError(StubServer.BAD_REQUEST, "无法连接微信，请稍后再试");
        });
        s.on("POST", U + "account/unbindWechat", TOKEN, UcenterSrv::unbindWechat);
        s.on("GET", U + "account/deviceList", TOKEN, r -> obj("devices", devices(r)));
        s.on("POST", U + "account/bindDevice", TOKEN, UcenterSrv::bindDevice);
        s.on("POST", U + "account/unbindDevice", TOKEN, UcenterSrv::unbindDevice);
        s.on("GET", U + "common/invite", TOKEN, UcenterSrv::invite);
        s.on("POST", U + "company/create", TOKEN, UcenterSrv::createStore);
        s.on("POST", U + "company/update/{companyId}", TOKEN, UcenterSrv::updateStore);
        s.on("GET", U + "company/wxaqrcode/{companyId}", TOKEN, UcenterSrv::storeQrcode);
        s.on("GET", U + "staff/staffs", COMPANY, UcenterSrv::staffs);
        s.on("GET", U + "staff/names", COMPANY, r -> staffBeans(r, true));
        s.on("GET", U + "staff/get/{staffId}", COMPANY, r -> staffBean(r.store, staff(r, r.lng("staffId"))));
        s.on("POST", U + "staff/create", COMPANY, UcenterSrv::createStaff);
        s.on("POST", U + "staff/staff/{staffId}", COMPANY, UcenterSrv::updateStaff);
        s.on("GET", U + "staff/roles", COMPANY, UcenterSrv::roles);
        s.on("POST", U + "staff/roleCreate", COMPANY, r -> saveRole(r, null));
        s.on("POST", U + "staff/role/{roleId}", COMPANY, r -> saveRole(r, companyRole(r, r.lng("roleId"))));
        s.on("DELETE", U + "staff/role/{roleId}", COMPANY, UcenterSrv::deleteRole);
        s.on("GET", U + "staff/permissions", COMPANY, r -> permissionTree());
        s.on("GET", "web/config-srv/v0/staff/setting", COMPANY, UcenterSrv::staffSetting);
        s.on("POST", "web/config-srv/v0/staff/setting", COMPANY, UcenterSrv::saveStaffSetting);
        s.on("GET", "web/config-srv/v0/industry/list", PUBLIC, r -> industries());
        s.on("GET", "web/config-srv/v0/district/list", PUBLIC, r -> districts());
    }

    static void seedFirstRun(StubServer s) {
        JsonObject account = createAccount(s.store, FIRST_MOBILE, "店主");
        createCompany(s, account, obj("companyName", "我的门店", "contact", "店主", "mobile", FIRST_MOBILE));
    }

    // ---- accounts and stores ----

    static JsonObject findAccount(Store store, String user) {
        return store.first("account", a -> user.equals(text(a, "mobile")) || user.equals(text(a, "email")));
    }

    static JsonObject createAccount(Store store, String mobile, String name) {
        return store.insert("account", obj("mobile", mobile, "name", name == null ? mobile : name,
                "devices", new JsonArray()));
    }

    /** A new store on trial, owned by the account, with its owner role, one warehouse and settings. */
    static JsonObject createCompany(StubServer s, JsonObject account, JsonObject info) {
        long now = s.now();
        JsonObject c = obj("startAt", now, "endAt", now + StubServer.TRIAL_DAYS * StubServer.DAY_MS,
                "images", new JsonArray());
        copyProfile(info, c);
        if (!c.has("mobile")) c.add("mobile", account.get("mobile"));
        s.store.insert("company", c);
        long companyId = num(c, "id");
        c.addProperty("companyCode", 100000 + companyId);
        JsonObject role = s.store.insert("role", obj("companyId", companyId, "title", "老板", "owner", true,
                "menu", MODULES, "pages", ownerPages(), "isDefault", "T", "permissionIds", allPermissionIds(),
                "description", "拥有全部权限"));
        s.store.insert("role", rolePermissions(obj("companyId", companyId, "title", "店员", "isDefault", "T",
                "description", "开单、订单、客户与商品"), List.of(101L, 102L, 103L, 301L)));
        s.store.insert("staff", obj("companyId", companyId, "accountId", num(account, "id"),
                "roleId", num(role, "id"), "name", text(account, "name"), "status", 1));
        account.addProperty("lastCompanyId", companyId);
        StockSrv.createWarehouse(s.store, companyId, "默认仓库", true);
        ConfigSrv.initCompany(s.store, companyId);
        return c;
    }

    private static JsonObject ownerPages() {
        JsonObject pages = new JsonObject();
        for (String entry : OWNER_GRANTS.split(";")) {
            String[] kv = entry.split(":");
            JsonArray els = new JsonArray();
            for (String e : kv[1].split(",")) els.add(e);
            String page = kv[0].replace("+", "");
            pages.add(page, els);
            if (kv[0].startsWith("+")) pages.add("p_" + page, els.deepCopy());
        }
        return pages;
    }

    static JsonObject membership(Store store, long accountId, long companyId) {
        return store.first("staff", m -> num(m, "accountId") == accountId && num(m, "companyId") == companyId
                && num(m, "status") == 1);
    }

    /** The store the account last used, else its first store, else 0. */
    static long currentCompany(Store store, JsonObject account) {
        long accountId = num(account, "id");
        long last = num(account, "lastCompanyId");
        if (last != 0 && membership(store, accountId, last) != null) return last;
        JsonObject m = store.first("staff", x -> num(x, "accountId") == accountId && num(x, "status") == 1);
        return m == null ? 0 : num(m, "companyId");
    }

    static boolean expired(StubServer s, long companyId) {
        JsonObject c = s.store.get("company", companyId);
        return c != null && s.now() >= num(c, "endAt");
    }

    static long dueDays(StubServer s, JsonObject company) {
        long left = num(company, "endAt") - s.now();
        return left <= 0 ? 0 : (left + StubServer.DAY_MS - 1) / StubServer.DAY_MS;
    }

    /** CompanyInfoBean of a stored store, with its term computed from the server's clock. */
    static JsonObject companyBean(StubServer s, JsonObject c) {
        long companyId = num(c, "id");
        JsonObject b = c.deepCopy();
        for (String k : new String[]{"id", "startAt", "endAt", "contact"}) b.remove(k);
        b.addProperty("companyId", String.valueOf(companyId));
        b.addProperty("registerId", String.valueOf(num(c, "companyCode")));
        b.addProperty("status", VERSION_TRIAL);
        b.addProperty("dueDays", dueDays(s, c));
        b.addProperty("startTime", StubServer.format("yyyy-MM-dd", num(c, "startAt")));
        b.addProperty("endTime", StubServer.format("yyyy-MM-dd", num(c, "endAt")));
        b.addProperty("isActive", !expired(s, companyId));
        b.addProperty("staffs", s.store.list("staff", m -> num(m, "companyId") == companyId && num(m, "status") == 1).size());
        JsonObject industry = find(industries(), num(c, "industryCode"));
        if (industry != null) b.add("industryName", industry.get("industryName"));
        b.add("areaName", Store.json(areaNames(num(c, "areaCode"))));
        return b;
    }

    private static JsonObject role(Req r) {
        JsonObject m = membership(r.store, r.accountId(), r.companyId());
        if (m == null) throw new StubServer.ApiError(NOT_MEMBER, "您已不是该店铺的员工");
        return r.store.get("role", num(m, "roleId"));
    }

    // ---- endpoints ----

    private static Object accountInfo(Req r) {
        JsonObject a = r.store.get("account", r.accountId());
        JsonObject c = r.store.get("company", r.companyId());
        JsonObject role = role(r);
        List<String> pages = new ArrayList<>(role.getAsJsonObject("pages").keySet());
        return obj("userId", String.valueOf(r.accountId()), "name", text(a, "name"), "mobile", text(a, "mobile"),
                "mobileIsVerified", "T", "email", text(a, "email"), "emailIsVerified", a.has("email") ? "T" : "F",
                "headImgUrl", a.has("headImgUrl") ? text(a, "headImgUrl") : "", "wechat", text(a, "wechat"), "devices", a.get("devices"),
                "companyId", r.companyId(), "companyCode", num(c, "companyCode"),
                "companyName", text(c, "companyName"), "logo", text(c, "logo"),
                "roleId", num(role, "id"), "roleTitle", text(role, "title"), "menu", role.get("menu"),
                "permissions", pages);
    }

    private static Object getCompany(Req r) {
        long companyId = r.lng("companyId");
        JsonObject c = r.store.get("company", companyId);
        if (c == null || membership(r.store, r.accountId(), companyId) == null) {
            throw new StubServer.ApiError(NOT_MEMBER, "无权查看该店铺");
        }
        return companyBean(r.server, c);
    }

    private static Object companyNames(Req r) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject m : r.store.list("staff", x -> num(x, "accountId") == r.accountId() && num(x, "status") == 1)) {
            out.add(companyBean(r.server, r.store.get("company", num(m, "companyId"))));
        }
        return out;
    }

    /** A token for the same login in another of the account's stores. */
    private static Object switchCompany(Req r) {
        long companyId = r.lng("companyId") == null ? 0 : r.lng("companyId");
        if (r.store.get("company", companyId) == null || membership(r.store, r.accountId(), companyId) == null) {
            throw new StubServer.ApiError(NOT_MEMBER, "您不是该店铺的员工");
        }
        if (expired(r.server, companyId)) {
            throw new StubServer.ApiError(StubServer.COMPANY_EXPIRED, "该店铺已到期，请联系购买");
        }
        Store.Token t = r.store.issue(Store.Token.SESSION, r.session.group);
        t.accountId = r.accountId();
        t.companyId = companyId;
        r.store.get("account", r.accountId()).addProperty("lastCompanyId", companyId);
        return obj("companyId", String.valueOf(companyId), "result", true, "token", t.token);
    }

    /**
     * GetAuthorizationElementsResult {md5, pages: {page: {elements}}} of the caller's role, for the
     * pages asked ("pages" = comma list, default all); empty pages when the caller's md5 is current.
     */
    private static Object authElements(Req r) {
        JsonObject granted = role(r).getAsJsonObject("pages");
        String only = r.str("pages");
        JsonObject pages = new JsonObject();
        for (Map.Entry<String, JsonElement> e : granted.entrySet()) {
            if (only == null || List.of(only.split(",")).contains(e.getKey())) {
                pages.add(e.getKey(), obj("elements", e.getValue()));
            }
        }
        String md5 = md5(pages.toString());
        return obj("md5", md5, "pages", md5.equals(r.str("md5")) ? new JsonObject() : pages);
    }

    /** AuthorizationElements {version, elements} of one page. */
    private static Object pageElements(Req r) {
        JsonElement els = role(r).getAsJsonObject("pages").get(String.valueOf(r.str("page")));
        return obj("version", 1, "elements", els == null ? new JsonArray() : els);
    }

    // ---- my account ----

    private static JsonObject account(Req r) {
        return r.store.get("account", r.accountId());
    }

    /** UpdateHeadImgReq {name} or {headImgUrl}: the one field is saved; CommonAccountReps {result}. */
    private static Object updateAccount(Req r, String field) {
        String value = r.required(field, field.equals("name") ? "姓名" : "头像地址");
        account(r).addProperty(field, value);
        if (field.equals("name")) {
            for (JsonObject m : r.store.list("staff", x -> num(x, "accountId") == r.accountId())) m.addProperty("name", value);
        }
        return obj("result", true);
    }

    /** A code to the new phone number or e-mail, which no other account may hold. */
    private static Object bindSend(Req r, String field) {
        String user = r.required(field, field.equals("mobile") ? "手机号" : "邮箱");
        JsonObject holder = findAccount(r.store, user);
        if (holder != null) {
            throw new StubServer.ApiError(Passport.MOBILE_TAKEN, (field.equals("mobile") ? "该手机号" : "该邮箱") + "已绑定其他账号");
        }
        Passport.sendSms(r, "bind-" + field, user);
        return obj("result", true, "message", "验证码已发送");
    }

    /** The checked address replaces the account's; a new token for the same login is handed back. */
    private static Object bindCheck(Req r, String field) {
        String user = r.required(field, field.equals("mobile") ? "手机号" : "邮箱");
        Passport.checkSms(r, "bind-" + field, user, r.str("code"));
        if (findAccount(r.store, user) != null) throw new StubServer.ApiError(Passport.MOBILE_TAKEN, "已绑定其他账号");
        account(r).addProperty(field, user);
        Store.Token t = r.store.issue(Store.Token.SESSION, r.session.group);
        t.accountId = r.accountId();
        t.companyId = r.companyId();
        return obj("result", true, "token", t.token);
    }

    private static Object unbindWechat(Req r) {
        boolean bound = account(r).remove("wechat") != null;
        return obj("result", bound);
    }

    /** Device rows {accountDeviceId, deviceCode, deviceName, deviceType, lastActiveAt} of the codes the account holds. */
    private static List<JsonObject> devices(Req r) {
        List<String> codes = Store.strings(account(r), "devices");
        List<JsonObject> rows = r.store.list("accountDevice", d -> num(d, "accountId") == r.accountId());
        for (JsonObject d : rows) if (!codes.contains(text(d, "deviceCode"))) r.store.table("accountDevice").remove(num(d, "id"));
        List<JsonObject> out = new ArrayList<>();
        for (String code : codes) {
            JsonObject d = r.store.first("accountDevice", x -> num(x, "accountId") == r.accountId() && code.equals(text(x, "deviceCode")));
            if (d == null) {
                d = r.store.insert("accountDevice", obj("accountId", r.accountId(), "deviceCode", code, "deviceType", "android",
                        "deviceName", "安卓设备 " + code.substring(Math.max(0, code.length() - 4)),
                        "lastActiveAt", StubServer.format("yyyy-MM-dd HH:mm", r.server.now())));
            }
            JsonObject bean = d.deepCopy();
            bean.add("accountDeviceId", bean.remove("id"));
            out.add(bean);
        }
        return out;
    }

    private static Object bindDevice(Req r) {
        String code = r.required("deviceCode", "设备码");
        List<String> codes = Store.strings(account(r), "devices");
        if (!codes.contains(code)) codes.add(code);
        account(r).add("devices", Store.json(codes));
        return obj("result", true);
    }

    private static Object unbindDevice(Req r) {
        Long id = r.lng("accountDeviceId");
        JsonObject d = id == null ? null : r.store.get("accountDevice", id);
        if (d == null || num(d, "accountId") != r.accountId()) throw new StubServer.ApiError(StubServer.NOT_FOUND, "设备不存在");
        List<String> codes = Store.strings(account(r), "devices");
        codes.remove(text(d, "deviceCode"));
        account(r).add("devices", Store.json(codes));
        r.store.table("accountDevice").remove(id);
        return obj("result", true);
    }

    /** InviteInfoBean: the register link with the caller as referrer, its QR code, and how many registered by it. */
    private static Object invite(Req r) {
        JsonObject a = account(r);
        String url = r.server.baseUrl() + "h5/register?referrerUid=" + r.accountId();
        int invited = r.store.list("account", x -> num(x, "referrerUid") == r.accountId()).size();
        return obj("inviteCode", String.valueOf(r.accountId()), "inviteNum", invited, "name", text(a, "name"),
                "probation", StubServer.TRIAL_DAYS, "url", url, "qrCode", ShareSrv.qrPng(url));
    }

    // ---- store profile ----

    private static final String[] PROFILE = {"companyName", "contact", "mobile", "address", "areaCode", "industryCode",
            "lat", "lng", "source", "about", "images", "boards", "logo"};

    private static void copyProfile(JsonObject from, JsonObject to) {
        for (String k : PROFILE) if (from.has(k) && !from.get(k).isJsonNull()) to.add(k, from.get(k));
    }

    /** CompanyInfoBean: a new store of the caller, on trial; CommonCompayResp {companyId, result}. */
    private static Object createStore(Req r) {
        r.required("companyName", "店铺名称");
        JsonObject c = createCompany(r.server, account(r), r.body());
        return obj("companyId", String.valueOf(num(c, "id")), "result", true);
    }

    /** Only the store's owner changes its profile. */
    private static Object updateStore(Req r) {
        long companyId = r.lng("companyId");
        JsonObject c = r.store.get("company", companyId);
        JsonObject m = c == null ? null : membership(r.store, r.accountId(), companyId);
        if (m == null || !r.store.get("role", num(m, "roleId")).has("owner")) {
            throw new StubServer.ApiError(NOT_MEMBER, "您没有“帐号管理”权限");
        }
        JsonObject body = r.body();
        if (body.has("companyName") && text(body, "companyName").trim().isEmpty()) {
            throw new StubServer.ApiError(StubServer.BAD_REQUEST, "请输入店铺名称");
        }
        copyProfile(body, c);
        return obj("companyId", String.valueOf(companyId), "result", true);
    }

    /** WxaQrcode: the store's share link as a QR code (WeChat's mini-program code can't be had here). */
    private static Object storeQrcode(Req r) {
        long companyId = r.lng("companyId");
        if (membership(r.store, r.accountId(), companyId) == null) throw new StubServer.ApiError(NOT_MEMBER, "无权查看该店铺");
        return obj("buffer", ShareSrv.qrPng(r.server.baseUrl() + "h5/store?companyId=" + companyId), "contentType", "image/png");
    }

    // ---- staff, roles and permissions ----

    /**
     * The permission catalog: groups (id|slug|title|home module) and their permissions
     * (id|slug|title|grants); a grant is a page of the app's authorization with all its elements,
     * or page=element/element.
     */
    private static final String[][] PERMISSIONS = {
            {"1|sell|销售|sell", "101|sell_create|销售开单|cart,cartSubmit,addCartDetail,cancelOrder,recentGoods",
                    "102|sell_order|销售订单|orderDetail,onlineOrder,orderOperations,orderList",
                    "103|client|客户|clientList,visitList,clientDetail,addClient,editClient,ClientChooseTag,ClientAddTag,ClientDeleteTag"},
            {"2|buy|采购|buy", "201|buy_create|采购开单|p_cart,p_cartSubmit,p_addCartDetail,p_cancelOrder",
                    "202|buy_order|采购订单|p_orderDetail,p_onlineOrder,p_orderOperations,p_orderList",
                    "203|supplier|供应商|p_clientList,p_visitList,p_clientDetail,p_addClient,p_editClient,p_ClientChooseTag,p_ClientAddTag"},
            {"3|goods|商品|", "301|goods_manage|商品管理|addGoods,editGoods,goodsList,p_goodsList,goodsDetail,goodsAdjustment,"
                    + "categoriesSetting,chooseCategories,chooseAttr,chooseOption,chooseTag", "302|goods_cost|成本管理|costAdjustment"},
            {"4|stock|库存|stock", "401|stock_manage|库存单据|stock_orderDetail,stock_addCartDetailPage,stock_report,stock_cart"},
            {"5|fund|资金|fund", "501|fund_journal|资金流水|homePage=fund", "502|fund_manage|账户管理|homePage=fund"},
            {"6|report|报表|report", "601|report_view|查看报表|homePage=report"},
            {"7|promotion|营销|promotion", "701|promotion_manage|客户营销|"},
            {"8|setting|设置|", "801|setting_manage|系统设置|setting,goodsSetting,systemList,storeSetting,store,settingAccount,"
                    + "printServer,settingPrint,addCloudPrint,cloudPrint,editTemplate,addTemplate,templateList"}};

    private static List<Long> allPermissionIds() {
        List<Long> ids = new ArrayList<>();
        for (String[] group : PERMISSIONS) for (int i = 1; i < group.length; i++) ids.add(Long.parseLong(group[i].split("\\|")[0]));
        return ids;
    }

    /** List<PermissionBean>: groups with their permissions as children. */
    private static JsonArray permissionTree() {
        JsonArray out = new JsonArray();
        for (String[] group : PERMISSIONS) {
            String[] g = group[0].split("\\|", -1);
            JsonArray children = new JsonArray();
            for (int i = 1; i < group.length; i++) {
                String[] p = group[i].split("\\|", -1);
                children.add(obj("permissionId", Long.parseLong(p[0]), "slug", p[1], "title", p[2], "isCategory", "0"));
            }
            out.add(obj("permissionId", Long.parseLong(g[0]), "slug", g[1], "title", g[2], "isCategory", "1", "children", children));
        }
        return out;
    }

    /** Sets a role's permissions and the pages and home modules they grant. */
    private static JsonObject rolePermissions(JsonObject role, List<Long> permissionIds) {
        JsonObject owner = ownerPages();
        JsonObject pages = new JsonObject();
        List<String> menu = new ArrayList<>();
        for (String[] group : PERMISSIONS) {
            for (int i = 1; i < group.length; i++) {
                String[] p = group[i].split("\\|", -1);
                if (!permissionIds.contains(Long.parseLong(p[0]))) continue;
                String module = group[0].split("\\|", -1)[3];
                if (!module.isEmpty() && !menu.contains(module)) menu.add(module);
                for (String grant : p[3].isEmpty() ? new String[0] : p[3].split(",")) {
                    String[] pe = grant.split("=");
                    JsonArray els = pages.has(pe[0]) ? pages.getAsJsonArray(pe[0]) : new JsonArray();
                    JsonArray add = pe.length > 1 ? Store.json(List.of(pe[1].split("/"))).getAsJsonArray() : owner.getAsJsonArray(pe[0]);
                    for (JsonElement e : add) if (!els.contains(e)) els.add(e);
                    pages.add(pe[0], els);
                }
            }
        }
        role.add("permissionIds", Store.json(permissionIds));
        role.add("pages", pages);
        role.add("menu", Store.json(menu));
        return role;
    }

    private static JsonObject roleBean(JsonObject role) {
        return obj("roleId", num(role, "id"), "title", text(role, "title"), "description", text(role, "description"),
                "isBoss", role.has("owner") ? "T" : "F", "isDefault", text(role, "isDefault"),
                "permissionIds", role.get("permissionIds"));
    }

    private static JsonObject companyRole(Req r, Long roleId) {
        JsonObject role = roleId == null ? null : r.store.get("role", roleId);
        if (role == null || num(role, "companyId") != r.companyId()) throw new StubServer.ApiError(StubServer.NOT_FOUND, "角色不存在");
        return role;
    }

    private static Object roles(Req r) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject role : r.store.ofCompany("role", r.companyId())) out.add(roleBean(role));
        return out;
    }

    /** RoleBeanReq {title, permissionIds}: a new custom role, or changes to one; system roles stay as they are. */
    private static Object saveRole(Req r, JsonObject role) {
        String title = r.required("title", "角色名称");
        if (role != null && "T".equals(text(role, "isDefault"))) throw new StubServer.ApiError(StubServer.BAD_REQUEST, "系统角色不能修改");
        long roleId = role == null ? 0 : num(role, "id");
        if (r.store.first("role", x -> num(x, "companyId") == r.companyId() && num(x, "id") != roleId && title.equals(text(x, "title"))) != null) {
            throw new StubServer.ApiError(StubServer.BAD_REQUEST, "角色名称已存在");
        }
        List<Long> ids = new ArrayList<>();
        JsonElement given = r.body().get("permissionIds");
        if (given != null && given.isJsonArray()) for (JsonElement e : given.getAsJsonArray()) ids.add(e.getAsLong());
        if (role == null) role = r.store.insert("role", obj("companyId", r.companyId(), "isDefault", "F"));
        role.addProperty("title", title);
        rolePermissions(role, ids);
        return obj("roleId", num(role, "id"), "result", true);
    }

    private static Object deleteRole(Req r) {
        JsonObject role = companyRole(r, r.lng("roleId"));
        if ("T".equals(text(role, "isDefault"))) throw new StubServer.ApiError(StubServer.BAD_REQUEST, "系统角色不能删除");
        if (r.store.first("staff", m -> num(m, "roleId") == num(role, "id")) != null) {
            throw new StubServer.ApiError(StubServer.BAD_REQUEST, "该角色下还有员工，不能删除");
        }
        r.store.table("role").remove(num(role, "id"));
        return obj("roleId", num(role, "id"), "result", true);
    }

    /** The staff row of the caller's store for an account id (staffId). */
    private static JsonObject staff(Req r, Long staffId) {
        JsonObject m = staffId == null ? null
                : r.store.first("staff", x -> num(x, "companyId") == r.companyId() && num(x, "accountId") == staffId);
        if (m == null) throw new StubServer.ApiError(StubServer.NOT_FOUND, "员工不存在");
        return m;
    }

    /** StaffUserBean of a staff row; no warehouses means all of them. */
    private static JsonObject staffBean(Store store, JsonObject m) {
        JsonObject a = store.get("account", num(m, "accountId"));
        JsonObject role = store.get("role", num(m, "roleId"));
        JsonArray warehouses = new JsonArray();
        for (JsonElement id : m.has("warehouseIds") ? m.getAsJsonArray("warehouseIds") : new JsonArray()) {
            JsonObject w = store.get("warehouse", id.getAsLong());
            if (w != null) warehouses.add(StockSrv.stockBean(w));
        }
        return obj("staffId", String.valueOf(num(m, "accountId")), "staffName", text(m, "name"),
                "status", num(m, "status") == 1 ? "T" : "F", "mobile", text(a, "mobile"), "mobileIsVerified", "T",
                "email", text(a, "email"), "emailIsVerified", a.has("email") ? "T" : "F", "headImgUrl", text(a, "headImgUrl"),
                "isCreator", role != null && role.has("owner") ? "T" : "F", "roleId", num(m, "roleId"),
                "roleTitle", role == null ? null : text(role, "title"), "warehouses", warehouses);
    }

    private static List<JsonObject> staffBeans(Req r, boolean activeOnly) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject m : r.store.ofCompany("staff", r.companyId())) {
            if (!activeOnly || num(m, "status") == 1) out.add(staffBean(r.store, m));
        }
        return out;
    }

    private static int activeStaff(Req r) {
        return r.store.list("staff", m -> num(m, "companyId") == r.companyId() && num(m, "status") == 1).size();
    }

    /** StaffUserResult {max, used, staffs}: the accounts a store on trial may open, and all its staff. */
    private static Object staffs(Req r) {
        return obj("max", TRIAL_STAFF, "used", activeStaff(r), "staffs", staffBeans(r, false));
    }

    /** Role, name, status and warehouses from a StaffUserBeanReq onto a staff row. */
    private static void applyStaff(Req r, JsonObject m) {
        if (r.lng("roleId") != null) m.addProperty("roleId", num(companyRole(r, r.lng("roleId")), "id"));
        if (r.str("staffName") != null) m.addProperty("name", r.str("staffName"));
        int status = "F".equals(r.str("status")) ? 0 : 1;
        if (status == 1 && num(m, "status") != 1 && activeStaff(r) >= TRIAL_STAFF) {
            throw new StubServer.ApiError(StubServer.BAD_REQUEST, "可开通账号已满，请联系客服扩容");
        }
        m.addProperty("status", status);
        JsonElement ids = r.body().get("warehouseIds");
        if (ids != null && ids.isJsonArray()) m.add("warehouseIds", ids);
    }

    /** A staff account for a phone number (a new account when the number has none); CreateStaffResp {staffId}. */
    private static Object createStaff(Req r) {
        String mobile = r.required("mobile", "手机号");
        String name = r.required("staffName", "姓名");
        if (r.lng("roleId") == null) throw new StubServer.ApiError(StubServer.BAD_REQUEST, "请选择角色");
        JsonObject a = findAccount(r.store, mobile);
        if (a == null) a = createAccount(r.store, mobile, name);
        long accountId = num(a, "id");
        if (r.store.first("staff", x -> num(x, "companyId") == r.companyId() && num(x, "accountId") == accountId) != null) {
            throw new StubServer.ApiError(StubServer.BAD_REQUEST, "该手机号已是本店员工");
        }
        JsonObject m = obj("companyId", r.companyId(), "accountId", accountId, "status", 0);
        applyStaff(r, m);
        r.store.insert("staff", m);
        return obj("staffId", accountId);
    }

    /** StaffUserBeanReq onto an existing staff account; the store's owner stays owner and active. */
    private static Object updateStaff(Req r) {
        JsonObject m = staff(r, r.lng("staffId"));
        JsonObject role = r.store.get("role", num(m, "roleId"));
        if (role != null && role.has("owner") && ("F".equals(r.str("status")) || (r.lng("roleId") != null && r.lng("roleId") != num(role, "id")))) {
            throw new StubServer.ApiError(StubServer.BAD_REQUEST, "创建者账号不可以更改权限");
        }
        applyStaff(r, m);
        return obj("result", true);
    }

    private static Object staffSetting(Req r) {
        JsonObject m = staff(r, r.lng("staffId"));
        JsonObject settings = m.has("settings") ? m.getAsJsonObject("settings") : new JsonObject();
        return settings.deepCopy();
    }

    /** SaveStaffSettingRequest {staffId, key, value}. */
    private static Object saveStaffSetting(Req r) {
        JsonObject m = staff(r, r.lng("staffId"));
        if (!m.has("settings")) m.add("settings", new JsonObject());
        m.getAsJsonObject("settings").addProperty(r.required("key", "设置项"), r.str("value"));
        return obj("result", true);
    }

    // ---- config-srv lists (registration and the store profile) ----

    /** Industries: group (code, name) and its trades. */
    private static final String[][] INDUSTRIES = {{"1", "零售", "101 服装鞋帽", "102 食品饮料", "103 日用百货"},
            {"2", "批发", "201 五金建材", "202 电子数码"}, {"3", "餐饮", "301 中餐", "302 饮品"}};
    /** Districts: province (code, name), its cities (code name) and each city's districts (code name, after ":"). */
    private static final String[][] DISTRICTS = {{"110000", "北京市", "110100 北京市:110101 东城区,110105 朝阳区"},
            {"440000", "广东省", "440100 广州市:440103 荔湾区,440106 天河区", "440300 深圳市:440303 罗湖区,440305 南山区"},
            {"330000", "浙江省", "330100 杭州市:330102 上城区,330106 西湖区"}};

    private static JsonObject listOf(JsonArray list) {
        return obj("list", list);
    }

    /** IndustryInfo {first, second: {groupCode: {list}}}. */
    static JsonObject industries() {
        JsonArray first = new JsonArray();
        JsonObject second = new JsonObject();
        for (String[] g : INDUSTRIES) {
            first.add(obj("industryCode", Integer.parseInt(g[0]), "industryName", g[1], "pIndustryCode", 0));
            JsonArray list = new JsonArray();
            for (int i = 2; i < g.length; i++) {
                String[] t = g[i].split(" ");
                list.add(obj("industryCode", Integer.parseInt(t[0]), "industryName", t[1], "pIndustryCode", Integer.parseInt(g[0])));
            }
            second.add(g[0], listOf(list));
        }
        return obj("first", first, "second", second, "hash", "industry-1", "isChange", "F");
    }

    private static JsonObject district(String codeName, String parent) {
        String[] t = codeName.split(" ");
        return obj("areaCode", Integer.parseInt(t[0]), "fullname", t[1], "name", t[1], "pcode", Integer.parseInt(parent));
    }

    /** DistrictBeanInfo {first: provinces, second: {province: {list: cities}}, three: {city: {list: districts}}}. */
    static JsonObject districts() {
        JsonArray first = new JsonArray();
        JsonObject second = new JsonObject();
        JsonObject three = new JsonObject();
        for (String[] p : DISTRICTS) {
            first.add(district(p[0] + " " + p[1], "0"));
            JsonArray cities = new JsonArray();
            for (int i = 2; i < p.length; i++) {
                String[] cd = p[i].split(":");
                cities.add(district(cd[0], p[0]));
                JsonArray ds = new JsonArray();
                for (String d : cd[1].split(",")) ds.add(district(d, cd[0].split(" ")[0]));
                three.add(cd[0].split(" ")[0], listOf(ds));
            }
            second.add(p[0], listOf(cities));
        }
        return obj("first", first, "second", second, "three", three, "hash", "district-1", "isChange", "F");
    }

    /** The entry with this code in a list info's first level or lists. */
    private static JsonObject find(JsonObject info, long code) {
        List<JsonArray> lists = new ArrayList<>();
        lists.add(info.getAsJsonArray("first"));
        for (String level : new String[]{"second", "three"}) {
            if (!info.has(level)) continue;
            for (Map.Entry<String, JsonElement> e : info.getAsJsonObject(level).entrySet()) {
                lists.add(e.getValue().getAsJsonObject().getAsJsonArray("list"));
            }
        }
        for (JsonArray list : lists) {
            for (JsonElement e : list) {
                JsonObject o = e.getAsJsonObject();
                long c = o.has("areaCode") ? num(o, "areaCode") : num(o, "industryCode");
                if (c == code) return o;
            }
        }
        return null;
    }

    /** Province, city and district names of an area code (its parents first). */
    static List<String> areaNames(long areaCode) {
        List<String> names = new ArrayList<>();
        JsonObject info = districts();
        for (JsonObject d = find(info, areaCode); d != null; d = num(d, "pcode") == 0 ? null : find(info, num(d, "pcode"))) {
            names.add(0, text(d, "fullname"));
        }
        return names;
    }

    private static String md5(String s) {
        try {
            byte[] d = MessageDigest.getInstance("MD5").digest(s.getBytes(StandardCharsets.UTF_8));
            return String.format("%032x", new BigInteger(1, d));
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
