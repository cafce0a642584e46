/*
 * Stand-in for goods-srv's GoodsResource picture matching (IntellectGoodsMatchingActivity, J20): the
 * store's goods that have a barcode but no picture take the pictures the server holds for that
 * barcode in the goods library, that is, goods of other stores with the same barcode and pictures.
 * The task runs at once; its counts stay with the store for the status call.
 */
package server;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonArray;

import java.util.List;

import static server.StubServer.Access.COMPANY;
import static server.Store.num;
import static server.Store.obj;
import static server.Store.text;

final class GoodsResourceSrv {
    static final String G = "web/goods-srv/v1/GoodsResource/";
    /** CommonMatchGoodsResp.isTask: 1 no task yet, 2 a task ran (its status says how far). */
    static final int NO_TASK = 1, HAS_TASK = 2;
    /** CommonMatchGoodsStatus.end */
    static final int END = 3;

    static void register(StubServer s) {
        s.on("POST", G + "MatchBarcodeToPicture", COMPANY, GoodsResourceSrv::match);
        s.on("GET", G + "MatchBarcodePictureTaskStatus", COMPANY, GoodsResourceSrv::status);
    }

    private static JsonArray arr(JsonObject o, String key) {
        JsonElement e = o.get(key);
        return e != null && e.isJsonArray() ? e.getAsJsonArray() : new JsonArray();
    }

    private static boolean live(JsonObject g) {
        return !g.has("deleted") || !g.get("deleted").getAsBoolean();
    }

    /** The store's goods with a barcode and no picture. */
    private static List<JsonObject> needing(Req r) {
        return r.store.list("goods", g -> num(g, "companyId") == r.companyId() && live(g)
                && arr(g, "barcodes").size() > 0 && arr(g, "resources").size() == 0);
    }

    /** The pictures of another store's goods carrying one of these barcodes, or null. */
    private static JsonArray libraryPictures(Req r, JsonArray barcodes) {
        for (JsonElement b : barcodes) {
            String code = text(b.getAsJsonObject(), "barcode");
            for (JsonObject o : r.store.list("goods", o -> num(o, "companyId") != r.companyId() && live(o)
                    && arr(o, "resources").size() > 0)) {
                for (JsonElement ob : arr(o, "barcodes")) {
                    if (code != null && code.equals(text(ob.getAsJsonObject(), "barcode"))) return arr(o, "resources");
                }
            }
        }
        return null;
    }

    private static Object match(Req r) {
        List<JsonObject> goods = needing(r);
        int success = 0;
        for (JsonObject g : goods) {
            JsonArray pictures = libraryPictures(r, arr(g, "barcodes"));
            if (pictures == null) continue;
            JsonArray copy = new JsonArray();
            for (JsonElement p : pictures) {
                JsonObject res = p.getAsJsonObject().deepCopy();
                res.remove("id");
                copy.add(res);
            }
            g.add("resources", copy);
            success++;
        }
        JsonObject task = task(r);
        if (task == null) task = r.store.insert("pictureMatchTask", obj("companyId", r.companyId()));
        task.addProperty("sum", goods.size());
        task.addProperty("success", success);
        return status(r);
    }

    private static JsonObject task(Req r) {
        List<JsonObject> t = r.store.list("pictureMatchTask", x -> num(x, "companyId") == r.companyId());
        return t.isEmpty() ? null : t.get(0);
    }

    private static Object status(Req r) {
        JsonObject t = task(r);
        String need = String.valueOf(needing(r).size());
        if (t == null) return obj("needMatchPictureSum", need, "isTask", NO_TASK);
        long sum = num(t, "sum"), success = num(t, "success");
        return obj("needMatchPictureSum", need, "isTask", HAS_TASK, "status", END, "sumCount", String.valueOf(sum),
                "successCount", String.valueOf(success), "notFoundCount", String.valueOf(sum - success), "failedCount", "0");
    }
}
