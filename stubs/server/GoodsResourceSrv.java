/*
 * Stand-in for goods-srv's GoodsResource picture matching (IntellectGoodsMatchingActivity): the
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
        s.on("POST", "web/goodslib-srv/v1/goodslib/hxbgetgoods", COMPANY, GoodsResourceSrv::libraryGoods);
        s.on("GET", "api/collection-srv/v1/goods/collector/{jdItemId}", COMPANY, GoodsResourceSrv::jdGoods);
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

    /** Another store's goods carrying this barcode (one with pictures if any has them), or null. */
    private static JsonObject libraryEntry(Req r, String code, boolean withPictures) {
        for (JsonObject o : r.store.list("goods", o -> num(o, "companyId") != r.companyId() && live(o)
                && (!withPictures || arr(o, "resources").size() > 0))) {
            for (JsonElement ob : arr(o, "barcodes")) {
                if (code != null && code.equals(text(ob.getAsJsonObject(), "barcode"))) return o;
            }
        }
        return withPictures ? libraryEntry(r, code, false) : null;
    }

    /**
     * goodslib-srv hxbgetgoods {barcode}: the goods library's entry for a scanned barcode (GoodsInLib),
     * taken from the goods other stores keep under it, for a new goods item to start from.
     */
    private static Object libraryGoods(Req r) {
        String code = r.str("barcode");
        JsonObject o = libraryEntry(r, code, true);
        if (o == null) throw new StubServer.ApiError(StubServer.NOT_FOUND, "商品库中没有该条码的商品");
        String baseUnit = null;
        for (JsonElement e : arr(o, "units")) {
            JsonObject u = e.getAsJsonObject();
            if (baseUnit == null && u.get("conversionNumber").getAsDouble() == 1) baseUnit = text(u, "unitName");
        }
        JsonArray pictures = new JsonArray();
        for (JsonElement e : arr(o, "resources")) pictures.add(text(e.getAsJsonObject(), "url"));
        return obj("goodsId", num(o, "id"), "goodsName", text(o, "goodsName"), "barcode", code, "baseUnit", baseUnit,
                "purchase_price", text(o, "purchasePrice"), "resource", pictures, "details_pictures", arr(o, "content"));
    }

    /** Picture URLs of this server only (its own address or its loopback bucket); any other host is left out. */
    private static JsonArray localPictures(JsonArray urls) {
        JsonArray out = new JsonArray();
        for (JsonElement e : urls) {
            String u = e.isJsonObject() ? text(e.getAsJsonObject(), "url") : e.isJsonNull() ? null : e.getAsString();
            if (u != null && u.startsWith("http://127.0.0.1:")) out.add(u);
        }
        return out;
    }

    /**
     * collection-srv goods/collector/{jdItemId} (JdGoods): JD itself can't be reached, so the collector
     * answers from the goods the server holds under that JD item number (a goods item of any store whose
     * goods number is the item id, one with pictures first): its name, default price, category, and its
     * pictures and detail pictures as this server serves them. None held: the collection fails.
     */
    private static Object jdGoods(Req r) {
        String itemId = r.params.get("jdItemId");
        JsonObject held = null;
        for (JsonObject o : r.store.list("goods", o -> live(o) && itemId != null
                && (itemId.equals(text(o, "customNumber")) || itemId.equals(text(o, "goodsNumber"))))) {
            if (held == null || arr(held, "resources").size() == 0) held = o;
        }
        if (held == null) throw new StubServer.ApiError(StubServer.NOT_FOUND, "商品信息采集失败: " + itemId);
        String price = null;
        for (JsonElement e : arr(held, "prices")) {
            JsonObject p = e.getAsJsonObject();
            if (price == null || num(p, "isDefault") == 1) price = text(p, "price");
        }
        JsonArray cats = arr(held, "categories");
        return obj("goods_name", text(held, "goodsName"), "goods_title", text(held, "goodsName"), "goods_price", price,
                "goods_category", cats.size() == 0 ? null : text(cats.get(0).getAsJsonObject(), "name"),
                "ori_images", localPictures(arr(held, "resources")), "detail_images", localPictures(arr(held, "content")));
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
