/*
 * Part of the stand-in backend server (see StubServer): web/manager-srv — app releases and the
 * store's real-name verification. No release is published here, so release/check answers that the
 * caller's version is the newest; a store has no verification until one is submitted.
 */
package server;

import com.google.gson.JsonObject;

import static server.StubServer.Access.TOKEN;
import static server.Store.num;
import static server.Store.obj;

final class ManagerSrv {

    static void register(StubServer s) {
        s.on("GET", "web/manager-srv/v0/release/check", TOKEN, ManagerSrv::releaseCheck);
        s.on("GET", "web/manager-srv/v0/verified/query", TOKEN, ManagerSrv::verifiedQuery);
        s.on("POST", "web/manager-srv/v0/device/activate", TOKEN, ManagerSrv::deviceActivate);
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
