/*
 * Part of the stand-in backend server (see StubServer): web/message-srv — the push devices a
 * logged-in account registers (DeviceSaveReq), kept one row per deviceId (else per push token).
 */
package server;

import com.google.gson.JsonObject;

import static server.StubServer.Access.TOKEN;
import static server.Store.obj;

final class MessageSrv {

    static void register(StubServer s) {
        s.on("POST", "web/message-srv/v0/push/saveDevice", TOKEN, MessageSrv::saveDevice);
    }

    private static Object saveDevice(Req r) {
        // the app registers its push token (tencentToken) and sends no deviceId: the token names the device then
        String deviceId = r.str("deviceId") != null ? r.str("deviceId") : r.required("tencentToken", "设备号");
        JsonObject row = r.store.first("pushDevice", d -> deviceId.equals(Store.text(d, "deviceId")));
        if (row == null) row = r.store.insert("pushDevice", obj("deviceId", deviceId));
        row.addProperty("accountId", r.accountId());
        row.addProperty("companyId", r.companyId());
        row.addProperty("tencentToken", r.str("tencentToken"));
        row.addProperty("deviceName", r.str("deviceName"));
        row.addProperty("deviceType", r.lng("deviceType") == null ? 1 : r.lng("deviceType"));
        return obj("result", true);
    }
}
