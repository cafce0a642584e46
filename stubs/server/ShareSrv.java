/*
 * Part of the stand-in backend server (see StubServer): web/share-srv — the QR codes a store shares.
 * The store's invitation code (company/qrcode) and the code of a list of goods or of one goods that a
 * member of staff shares (goodsList/qrcode, goods/qrcode), and the page of one of the store's orders
 * (order/qrcode): each is a real QR image (PNG, Base64) of the share page's address, with the mini-program parameters the app hands to the share SDK. Every
 * goods share is recorded, so promotion-srv counts it (goods shares, sharing staff).
 */
package server;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import javax.imageio.ImageIO;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;
import java.util.Map;

import static server.StubServer.Access.COMPANY;
import static server.Store.num;
import static server.Store.obj;

final class ShareSrv {
    static final String P = "web/share-srv/v0/";
    /** The mini-program the share pages open in. */
    static final String MINI_PROGRAM = "gh_xstore_shop";

    static void register(StubServer s) {
        s.on("GET", P + "company/qrcode", COMPANY, ShareSrv::companyQrcode);
        s.on("POST", P + "goodsList/qrcode", COMPANY, ShareSrv::goodsListQrcode);
        s.on("GET", P + "goods/qrcode", COMPANY, ShareSrv::goodsQrcode);
        s.on("GET", P + "order/qrcode", COMPANY, ShareSrv::orderQrcode);
    }

    /** company/qrcode?companyId: the store's invitation page. */
    private static Object companyQrcode(Req r) {
        long companyId = r.companyId();
        return share(r, "pages/shop/index?companyId=" + companyId + "&staffId=" + r.accountId(), "share/company/" + companyId);
    }

    /** goodsList/qrcode {goodsIds}: a page of the chosen goods, each share recorded; the goods poster shows its code round. */
    private static Object goodsListQrcode(Req r) {
        JsonElement ids = r.body().get("goodsIds");
        if (ids == null || !ids.isJsonArray() || ids.getAsJsonArray().size() == 0) {
            throw new StubServer.ApiError(StubServer.BAD_REQUEST, "请选择商品");
        }
        List<Long> goodsIds = new ArrayList<>();
        for (JsonElement e : ids.getAsJsonArray()) goodsIds.add(e.getAsLong());
        long shareId = record(r, goodsIds);
        return share(r, "pages/goods/list?shareId=" + shareId, "share/goods/" + shareId, true);
    }

    /** goods/qrcode?goodsId: the page of one goods, the share recorded. */
    private static Object goodsQrcode(Req r) {
        Long goodsId = r.lng("goodsId");
        if (goodsId == null) throw new StubServer.ApiError(StubServer.BAD_REQUEST, "请选择商品");
        List<Long> one = new ArrayList<>();
        one.add(goodsId);
        long shareId = record(r, one);
        return share(r, "pages/goods/detail?goodsId=" + goodsId + "&shareId=" + shareId, "share/goods/" + shareId);
    }

    /** order/qrcode?orderId: the page of one of the store's orders (sales or purchase). */
    private static Object orderQrcode(Req r) {
        Long orderId = r.lng("orderId");
        JsonObject o = orderId == null ? null : r.store.get("order", orderId);
        if (o == null || num(o, "companyId") != r.companyId()) throw new StubServer.ApiError(StubServer.NOT_FOUND, "订单不存在");
        return share(r, "pages/order/detail?orderId=" + orderId, "share/order/" + orderId);
    }

    /** One goodsShare row per goods (all under one share id); unknown goods are refused. */
    private static long record(Req r, List<Long> goodsIds) {
        for (Long id : goodsIds) {
            JsonObject g = r.store.get("goods", id);
            if (g == null || num(g, "companyId") != r.companyId()) throw new StubServer.ApiError(StubServer.NOT_FOUND, "商品不存在");
        }
        String at = StubServer.format("yyyy-MM-dd HH:mm:ss", r.server.now());
        long shareId = 0;
        for (Long id : goodsIds) {
            JsonObject row = r.store.insert("goodsShare", obj("companyId", r.companyId(), "staffId", r.accountId(),
                    "goodsId", id, "shareId", shareId == 0 ? null : shareId, "at", at));
            if (shareId == 0) shareId = num(row, "id");
        }
        return shareId;
    }

    private static JsonObject share(Req r, String path, String page) {
        return share(r, path, page, false);
    }

    private static JsonObject share(Req r, String path, String page, boolean round) {
        String url = r.server.baseUrl() + page;
        return obj("qrData", qrPng(url, round),
                "shareParams", obj("miniprogramType", 0, "path", path, "userName", MINI_PROGRAM, "webpageUrl", url));
    }

    /** A QR code of the text as a PNG data URI (black modules on white, 4 pixels a module), the form the app decodes. */
    static String qrPng(String text) {
        return qrPng(text, false);
    }

    /**
     * round: for a round view (a mini-program code is round), the white about the code is wide enough that the circle
     * inscribed in the image holds the code and 2 modules of white around it.
     */
    static String qrPng(String text, boolean round) {
        try {
            BitMatrix m = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, 0, 0);
            if (round) {
                int n = m.getWidth() - 8; // the code, without the 4 modules of white zxing puts on each side
                int margin = (int) Math.ceil(((n + 4) * Math.sqrt(2) - n) / 2);
                m = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, 0, 0, Map.of(EncodeHintType.MARGIN, margin));
            }
            int scale = 4, w = m.getWidth() * scale, h = m.getHeight() * scale;
            BufferedImage img = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
            for (int y = 0; y < h; y++) {
                for (int x = 0; x < w; x++) img.setRGB(x, y, m.get(x / scale, y / scale) ? 0x000000 : 0xFFFFFF);
            }
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            ImageIO.write(img, "png", out);
            return "data:image/png;base64," + Base64.getEncoder().encodeToString(out.toByteArray());
        } catch (WriterException | IOException e) {
            throw new IllegalStateException(e);
        }
    }
}
