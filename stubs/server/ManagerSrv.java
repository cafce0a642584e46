/*
 * Part of the stand-in backend server (see StubServer): web/manager-srv — app releases and the
 * store's real-name verification. No release is published here, so release/check answers that the
 * caller's version is the newest; a store has no verification until one is submitted, and a
 * submitted one waits for review, which no one does here. Reading a licence or ID card from an
 * uploaded image is a stand-in that reads nothing: the fields are left to the user. Also the
 * store's resource usage (its trial's quota against the goods, staff and stored files it holds).
 */
package server;

import com.google.gson.JsonObject;

import static server.StubServer.Access.COMPANY;
import static server.StubServer.Access.TOKEN;
import static server.Store.num;
import static server.Store.obj;

final class ManagerSrv {

    static void register(StubServer s) {
        s.on("GET", "web/manager-srv/v0/release/check", TOKEN, ManagerSrv::releaseCheck);
        s.on("GET", "web/manager-srv/v0/verified/query", TOKEN, ManagerSrv::verifiedQuery);
        s.on("POST", "web/manager-srv/v0/device/activate", TOKEN, ManagerSrv::deviceActivate);
        s.on("GET", "web/manager-srv/v0/company/SystemResourceUsage", COMPANY, ManagerSrv::resourceUsage);
        // the goods forms post {companyId} here and read CommonAliOssSpaceResp
        s.on("POST", "web/manager-srv/v0/company/SystemResourceUsage", COMPANY, ManagerSrv::resourceRoom);
        s.on("POST", "web/manager-srv/v0/verified/ocr", COMPANY, r -> new JsonObject());
        s.on("POST", "web/manager-srv/v0/verified/create", COMPANY, ManagerSrv::verifiedCreate);
        s.on("POST", "web/manager-srv/v0/tools/faceOcr", COMPANY, r -> new JsonObject());
        s.on("POST", "web/manager-srv/v0/tools/backOcr", COMPANY, r -> new JsonObject());
    }

    /** Goods a store on trial may hold. */
    static final int TRIAL_GOODS = 1000;
    /** Verification status: 1 under review, 2 passed, 3 refused (VerifiedStatusType). */
    static final int UNDER_REVIEW = 1, PASSED = 2;

    /** SystemResourceUsage: the trial's quota and what the store holds (space in GB). */
    private static Object resourceUsage(Req r) {
        long companyId = r.lng("companyId") == null ? r.companyId() : r.lng("companyId");
        if (UcenterSrv.membership(r.store, r.accountId(), companyId) == null) {
            throw new StubServer.ApiError(UcenterSrv.NOT_MEMBER, "无权查看该店铺");
        }
        long goods = r.store.list("goods", g -> num(g, "companyId") == companyId && !g.get("deleted").getAsBoolean()).size();
        long staff = r.store.list("staff", m -> num(m, "companyId") == companyId && num(m, "status") == 1).size();
        long bytes = 0;
        for (JsonObject o : r.store.ofCompany("ossObject", companyId)) bytes += num(o, "size");
        double gb = 1024.0 * 1024 * 1024;
        return obj("goods", String.valueOf(TRIAL_GOODS), "usedGoods", String.valueOf(goods),
                "staff", String.valueOf(UcenterSrv.TRIAL_STAFF), "usedStaff", String.valueOf(staff),
                "space", String.valueOf(OssSrv.SPACE_BYTES / gb), "usedSpace", String.format("%.2f", bytes / gb));
    }

    /** CommonAliOssSpaceResp: room for one more goods item within the trial's quota, and for files within its space. */
    private static Object resourceRoom(Req r) {
        JsonObject usage = (JsonObject) resourceUsage(r);
        long used = 0;
        for (JsonObject o : r.store.ofCompany("ossObject", r.companyId())) used += num(o, "size");
        return obj("allowUpload", used < OssSrv.SPACE_BYTES,
                "hasGoodsSpace", Long.parseLong(Store.text(usage, "usedGoods")) < Long.parseLong(Store.text(usage, "goods")));
    }

    /** BusinessLicens submitted for review; VerifiedResp {submited}. Refused while one waits or has passed. */
    private static Object verifiedCreate(Req r) {
        JsonObject old = r.store.first("verification", x -> num(x, "companyId") == r.companyId());
        if (old != null && num(old, "status") != 3) {
            throw new StubServer.ApiError(StubServer.BAD_REQUEST, num(old, "status") == PASSED ? "已通过实名认证" : "实名认证审核中，请勿重复提交");
        }
        r.required("companyName", "企业名称");
        r.required("imageUrl", "营业执照照片");
        JsonObject v = r.body().deepCopy();
        v.addProperty("companyId", r.companyId());
        v.addProperty("status", UNDER_REVIEW);
        v.remove("comment");
        if (old != null) r.store.table("verification").remove(num(old, "id"));
        r.store.insert("verification", v);
        return obj("submited", true);
    }

    /** VersionInfo: the newest published release above the caller's versionCode, else the caller's own. */
    private static Object releaseCheck(Req r) {
        long code = r.lng("versionCode") == null ? 0 : r.lng("versionCode");
        JsonObject newest = null;
        for (JsonObject rel : r.store.list("release", x -> num(x, "versionCode") > code)) {
            if (newest == null || num(rel, "versionCode") > num(newest, "versionCode")) newest = rel;
        }
        if (newest != null) return newest;
        return obj("version", r.str("version"), "versionCode", String.valueOf(code), "isForceUpdate", 0,
                "comment", "已是最新版本");
    }

    /** BusinessLicens of the store's verification; no status (not verified) when none was submitted. */
    private static Object verifiedQuery(Req r) {
        JsonObject v = r.store.first("verification", x -> num(x, "companyId") == r.companyId());
        return v == null ? new JsonObject() : v;
    }

    /**
     * A PDA scanner asks to be activated for the store: {activateStatus} is true only for a device the
     * store has bought an authorization for (table "authorizedDevice"; none is sold here, so a new
     * device stays unauthorized). Each request is recorded.
     */
    private static Object deviceActivate(Req r) {
        String deviceNo = r.str("deviceNo");
        r.store.insert("deviceActivation", obj("companyId", r.companyId(), "deviceNo", deviceNo,
                "productId", r.lng("productId"), "time", r.server.now()));
        boolean authorized = deviceNo != null && r.store.first("authorizedDevice",
                x -> num(x, "companyId") == r.companyId() && deviceNo.equals(Store.text(x, "deviceNo"))) != null;
        return obj("activateStatus", authorized);
    }
}
