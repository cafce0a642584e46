/*
 * Part of the stand-in backend server (see StubServer): web/stock-srv — a store's warehouses
 * (StockBean {warehouseId, name, remark, status 1 = in use / 2 = stopped, isDefault 1/0}).
 */
package server;

import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;

import static server.StubServer.Access.COMPANY;
import static server.Store.num;
import static server.Store.obj;

final class StockSrv {

    static void register(StubServer s) {
        s.on("GET", "web/stock-srv/v0/warehouse/own", COMPANY, StockSrv::own);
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
}
