/*
 * Part of the stand-in backend server (see StubServer): the warehouse list of web/stock-srv as the
 * system settings edit it (StockBean {warehouseId, name, remark, status 1 = in use / 2 = stopped,
 * isDefault}); rows are those StockSrv reads (table "warehouse"). The default warehouse can't be
 * stopped or deleted, names are unique, and a warehouse holding stock can't be deleted.
 */
package server;

import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;

import static server.StubServer.Access.COMPANY;
import static server.Store.num;
import static server.Store.obj;
import static server.Store.text;

final class WarehouseSrv {
    private static final String W = "web/stock-srv/v0/warehouse/";

    static void register(StubServer s) {
        s.on("GET", W + "list", COMPANY, WarehouseSrv::list);
        s.on("GET", W + "get/{warehouseId}", COMPANY, r -> StockSrv.stockBean(warehouse(r)));
        s.on("POST", W + "create", COMPANY, WarehouseSrv::create);
        s.on("PUT", W + "update/{warehouseId}", COMPANY, WarehouseSrv::update);
        s.on("DELETE", W + "delete/{warehouseId}", COMPANY, WarehouseSrv::delete);
    }

    private static Object list(Req r) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject w : r.store.ofCompany("warehouse", r.companyId())) out.add(StockSrv.stockBean(w));
        return out;
    }

    private static JsonObject warehouse(Req r) {
        Long id = r.lng("warehouseId");
        JsonObject w = id == null ? null : r.store.get("warehouse", id);
        if (w == null || num(w, "companyId") != r.companyId()) throw new StubServer.ApiError(StubServer.BAD_REQUEST, "仓库不存在");
        return w;
    }

    private static String name(Req r, Long except) {
        String name = r.required("name", "仓库名称");
        for (JsonObject w : r.store.ofCompany("warehouse", r.companyId())) {
            if (name.equals(text(w, "name")) && (except == null || num(w, "id") != except)) {
                throw new StubServer.ApiError(StubServer.BAD_REQUEST, "仓库名称已存在");
            }
        }
        return name;
    }

    private static long status(Req r) {
        Long s = r.lng("status");
        return s == null ? 1 : s;
    }

    private static Object create(Req r) {
        JsonObject w = StockSrv.createWarehouse(r.store, r.companyId(), name(r, null), false);
        w.addProperty("remark", r.str("remark") == null ? "" : r.str("remark"));
        w.addProperty("status", status(r));
        return StockSrv.stockBean(w);
    }

    private static Object update(Req r) {
        JsonObject w = warehouse(r);
        String name = name(r, num(w, "id"));
        long status = status(r);
        if (num(w, "isDefault") == 1 && status != 1) throw new StubServer.ApiError(StubServer.BAD_REQUEST, "默认仓库不能停用");
        w.addProperty("name", name);
        w.addProperty("remark", r.str("remark") == null ? "" : r.str("remark"));
        w.addProperty("status", status);
        return StockSrv.stockBean(w);
    }

    private static Object delete(Req r) {
        JsonObject w = warehouse(r);
        if (num(w, "isDefault") == 1) throw new StubServer.ApiError(StubServer.BAD_REQUEST, "默认仓库不能删除");
        long id = num(w, "id");
        if (r.store.first("inventory", i -> num(i, "warehouseId") == id && i.get("num").getAsDouble() != 0) != null) {
            throw new StubServer.ApiError(StubServer.BAD_REQUEST, "仓库中还有库存，不能删除");
        }
        r.store.table("warehouse").remove(id);
        return obj("result", true);
    }
}
