/*
 * Part of the stand-in backend server (see StubServer): web/ucenter-srv — accounts, stores
 * (companies), staff memberships with their roles, store switch, and the authorization elements
 * a role grants. Also the first-run data: one account, its store and (through StockSrv) one
 * warehouse. A store is on trial from its creation for StubServer.TRIAL_DAYS days; the server
 * never reports a paid version.
 */
package server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;

import static server.StubServer.Access.COMPANY;
import static server.StubServer.Access.TOKEN;
import static server.Store.num;
import static server.Store.obj;
import static server.Store.text;

final class UcenterSrv {
    /** The first-run account: log in with this phone number and the SMS code the server prints. */
    static final String FIRST_MOBILE = "13800000000";
    static final long NOT_MEMBER = 101006001L;
    static final long VERSION_TRIAL = 1L;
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
        for (String k : new String[]{"companyName", "contact", "mobile", "address", "areaCode", "industryCode",
                "lat", "lng", "source"}) {
            if (info.has(k) && !info.get(k).isJsonNull()) c.add(k, info.get(k));
        }
        if (!c.has("mobile")) c.add("mobile", account.get("mobile"));
        s.store.insert("company", c);
        long companyId = num(c, "id");
        c.addProperty("companyCode", 100000 + companyId);
        JsonObject role = s.store.insert("role", obj("companyId", companyId, "title", "老板", "owner", true,
                "menu", MODULES, "pages", ownerPages()));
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
        SimpleDateFormat day = new SimpleDateFormat("yyyy-MM-dd");
        b.addProperty("companyId", String.valueOf(companyId));
        b.addProperty("status", VERSION_TRIAL);
        b.addProperty("dueDays", dueDays(s, c));
        b.addProperty("startTime", day.format(new Date(num(c, "startAt"))));
        b.addProperty("endTime", day.format(new Date(num(c, "endAt"))));
        b.addProperty("isActive", !expired(s, companyId));
        b.addProperty("staffs", s.store.list("staff", m -> num(m, "companyId") == companyId && num(m, "status") == 1).size());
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
                "mobileIsVerified", "T", "email", text(a, "email"), "emailIsVerified", "F",
                "headImgUrl", text(a, "headImgUrl"), "wechat", text(a, "wechat"), "devices", a.get("devices"),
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

    private static String md5(String s) {
        try {
            byte[] d = MessageDigest.getInstance("MD5").digest(s.getBytes(StandardCharsets.UTF_8));
            return String.format("%032x", new BigInteger(1, d));
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
