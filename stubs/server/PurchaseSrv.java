/*
 * Part of the stand-in backend server (see StubServer): the purchase side of web/order-srv beyond
 * the purchase cart and order (OrderSrv) — drafts of the purchase cart (SaveAsDraft, DraftList,
 * LoadFromDraft, DeleteDraft), on the logic SalesSrv keeps for the sales cart, run on the purchase
 * kind; a purchase order's edit, update and operation log (SalesSrv's, on the purchase kind); copy
 * and return (the order's goods go back into the purchase cart, a return with its numbers negated);
 * and the last prices of goods (Common/GoodsLastPrices) over the valid orders of the cart's party.
 */
package server;

import static server.OrderSrv.Kind.PURCHASE;
import static server.OrderSrv.arr;
import static server.StubServer.Access.COMPANY;
import static server.Store.num;
import static server.Store.obj;
import static server.Store.text;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import java.math.BigDecimal;
import java.util.Map;

final class PurchaseSrv {
    static final String O = OrderSrv.O;

    static void register(StubServer s) {
        OrderSrv.Kind k = PURCHASE;
        s.on("POST", O + "v1/PurchaseCart/SaveAsDraft", COMPANY, r -> SalesSrv.saveDraft(r, k));
        s.on("GET", O + "v1/PurchaseCart/DraftList", COMPANY, r -> SalesSrv.draftList(r, k));
        s.on("POST", O + "v1/PurchaseCart/LoadFromDraft", COMPANY, r -> SalesSrv.loadDraft(r, k));
        s.on("POST", O + "v1/PurchaseCart/DeleteDraft", COMPANY, r -> SalesSrv.deleteDraft(r, k));
        s.on("POST", O + "v2/PurchaseOrder/Edit", COMPANY, r -> SalesSrv.edit(r, k));
        s.on("POST", O + "v1/PurchaseOrder/Update", COMPANY, r -> SalesSrv.update(r, k));
        s.on("GET", O + "v1/PurchaseOrder/OrderOperationLog", COMPANY, r -> SalesSrv.operationLog(r, k));
        s.on("POST", O + "v2/PurchaseOrder/Copy", COMPANY, r -> intoCart(r, false));
        s.on("POST", O + "v2/PurchaseOrder/Return", COMPANY, r -> intoCart(r, true));
        s.on("POST", O + "v1/Common/GoodsLastPrices", COMPANY, PurchaseSrv::lastPrices);
    }

    /**
     * Copy / Return (CommonOrderReq): the purchase cart is emptied and gets the order's goods, supplier
     * and warehouse; deleted goods are left out and reported (CommonOrderResp). A return negates the
     * numbers, so the order it makes sends the goods back.
     */
    private static Object intoCart(Req r, boolean negate) {
        JsonObject o = OrderSrv.open(r, PURCHASE);
        JsonObject cart = OrderSrv.cart(r, PURCHASE);
        for (JsonObject i : OrderSrv.items(r, cart)) r.store.table("cartItem").remove(num(i, "id"));
        boolean deleted = false;
        for (JsonElement e : arr(o, "goods")) {
            JsonObject line = e.getAsJsonObject();
            JsonObject g = r.store.get("goods", num(line, "goodsId"));
            if (g == null || OrderSrv.deleted(g)) {
                deleted = true;
                continue;
            }
            JsonArray numbers = arr(line, "numbers").deepCopy();
            if (negate) {
                for (JsonElement n : numbers) {
                    JsonObject x = n.getAsJsonObject();
                    x.addProperty("number", OrderSrv.plain(OrderSrv.dec(x, "number").negate()));
                }
            }
            r.store.insert("cartItem", obj("cartId", num(cart, "id"), "goodsId", num(line, "goodsId"),
                    "unitId", num(line, "unitId"), "price", text(line, "price"), "priceTypeId", line.get("priceTypeId"),
                    "remark", text(line, "remark"), "numbers", numbers));
        }
        cart.addProperty("clientId", num(o, "clientId"));
        cart.addProperty("warehouseId", num(o, "warehouseId"));
        cart.addProperty("remark", "");
        cart.remove("relOrder");
        SalesSrv.log(r, o, negate ? "退货" : "复制开单");
        return obj("data", String.valueOf(num(o, "id")), "goodsDeleted", deleted);
    }

    /**
     * Common/GoodsLastPrices (GoodsListInCartReq): per goods, the price, unit and date of its last line
     * over the valid orders of the cart's party (of the kind named by orderType), as lastPrices.
     */
    private static Object lastPrices(Req r) {
        OrderSrv.Kind k = OrderSrv.Kind.of(r.str("orderType"));
        Map<Long, JsonObject[]> last = SalesSrv.recent(r, k, num(OrderSrv.cart(r, k), "clientId"));
        JsonObject prices = new JsonObject();
        for (JsonElement e : arr(r.body(), "goodsIds")) {
            JsonObject[] found = last.get(e.getAsLong());
            if (found == null) continue;
            JsonObject g = r.store.get("goods", e.getAsLong());
            JsonObject u = OrderSrv.unit(g, num(found[1], "unitId"));
            prices.add(String.valueOf(e.getAsLong()), obj("lastPrice", new BigDecimal(text(found[1], "price")),
                    "lastUnitId", num(u, "unitId"), "lastUnitName", text(u, "unitName"),
                    "lastOrderDate", text(found[0], "createdAt"), "priceTypeId", found[1].get("priceTypeId")));
        }
        return obj("infoMap", new JsonObject(), "lastPrices", prices);
    }
}
