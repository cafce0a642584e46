/*
 * Part of the stand-in backend server (see StubServer): the purchase side of web/order-srv beyond
 * the purchase cart and order (OrderSrv) — drafts of the purchase cart (SaveAsDraft, DraftList,
 * LoadFromDraft, DeleteDraft), on the logic SalesSrv keeps for the sales cart, run on the purchase
 * kind; a purchase order's edit, update and operation log (SalesSrv's, on the purchase kind); copy
 * and return (the order's goods go back into the purchase cart, a return with its numbers negated);
 * the last prices of goods (Common/GoodsLastPrices) over the valid orders of the cart's party; the
 * payments on a purchase order (finance client/debitPayment); the remark history the cashiers and the
 * add-to-cart form offer (Common/remarkHistory), from the orders kept, for either kind.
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
        s.on("GET", "web/finance-srv/v0/client/debitPayment", COMPANY, r -> orderPayments(r, k));
        s.on("GET", O + "v2/Common/remarkHistory", COMPANY, PurchaseSrv::remarkHistory);
    }

    /**
     * Common/remarkHistory ?remarkType (RemarkHistoryType: REMARK_TYPE_{SALES,PURCHASE}_{ORDER,GOODS}):
     * the last ten distinct remarks written on orders of that kind, or on their goods lines, newest first
     * (RemarkHistoryBeanList).
     */
    private static Object remarkHistory(Req r) {
        String type = r.str("remarkType") == null ? "" : r.str("remarkType");
        OrderSrv.Kind k = type.contains("PURCHASE") ? PURCHASE : OrderSrv.Kind.SALES;
        boolean goods = type.endsWith("GOODS");
        java.util.List<JsonObject> rows = OrderSrv.orders(r, k);
        if (goods) {
            // each order's lines last to first, so that read from the end they come newest order first, in line order
            java.util.List<JsonObject> lines = new java.util.ArrayList<>();
            for (JsonObject o : rows) {
                JsonArray g = arr(o, "goods");
                for (int i = g.size() - 1; i >= 0; i--) lines.add(g.get(i).getAsJsonObject());
            }
            rows = lines;
        }
        JsonArray out = new JsonArray();
        recent(rows, "remark").forEach(out::add);
        return obj("remarks", out);
    }

    /** The last ten distinct non-empty [field] texts of [rows] (oldest first), newest first: the remark histories. */
    static java.util.Set<String> recent(java.util.List<JsonObject> rows, String field) {
        java.util.Set<String> texts = new java.util.LinkedHashSet<>();
        for (int i = rows.size() - 1; i >= 0 && texts.size() < 10; i--) {
            String t = text(rows.get(i), field);
            if (t != null && !t.isEmpty()) texts.add(t);
        }
        return texts;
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
     * client/debitPayment ?orderId (client/debitReceipt, of a sales order): what was paid on the order, oldest first
     * (DebitReceiptPaymentBean, amounts in fen): the payments made with the order and on it
     * (its operation log) and the supplier (client) payments the finance side put against it, each with its
     * payment (receipt) number and the account it went into.
     */
    static Object orderPayments(Req r, OrderSrv.Kind k) {
        JsonObject o = OrderSrv.order(r, k, r.lng("orderId"));
        JsonArray out = new JsonArray();
        String no = k == PURCHASE ? "paymentNo" : "receiptNo";
        for (JsonObject x : r.store.list("orderLog", l -> num(l, "orderId") == num(o, "id"))) {
            long paid = SalesSrv.paidCents(x);
            if (paid > 0) out.add(obj("totalAmount", paid, "staffName", text(x, "who"),
                    no, text(x, "tradeNo"), "ledgerName", text(x, "ledgerName"),
                    "updatedAt", text(x, "when"), "createdAt", text(x, "when"), "orderNo", text(o, "orderNumber")));
        }
        for (JsonObject t : r.store.list("finTrans", t -> num(t, "companyId") == r.companyId())) {
            for (JsonElement e : arr(t, "paid")) {
                JsonObject a = e.getAsJsonObject();
                if (num(a, "orderId") != num(o, "id") || num(a, "cash") == 0) continue;
                out.add(obj("totalAmount", num(a, "cash"), "ledgerName", text(t, "ledgerName"), "staffName", text(t, "staffName"),
                        no, text(t, "tradeNo"), "updatedAt", text(t, "createdAt"), "createdAt", text(t, "createdAt"),
                        "orderNo", text(o, "orderNumber")));
            }
        }
        return out;
    }

    /**
     * The party's summary in the cart's CartInfo (CartAccount): its name and contact, and how many
     * valid orders of the kind it has with their total amount.
     */
    static JsonObject account(Req r, OrderSrv.Kind k, JsonObject party) {
        long count = 0;
        BigDecimal sum = BigDecimal.ZERO;
        for (JsonObject o : OrderSrv.orders(r, k)) {
            if (num(o, "clientId") != num(party, "id") || "canceled".equals(text(o, "orderStatus"))) continue;
            count++;
            sum = sum.add(OrderSrv.dec(o, "orderAmount"));
        }
        return obj("client_name", text(party, "companyName"), "sale_name", text(party, "name"),
                "order_cnt", String.valueOf(count), "order_sum", OrderSrv.money(sum));
    }

    /**
     * Common/GoodsLastPrices (GoodsListInCartReq): per goods, the price, unit and date of its last line
     * over the valid orders of the cart's party (of the kind named by orderType), as lastPrices.
     */
    static JsonObject lastPrices(Req r) {
        OrderSrv.Kind k = OrderSrv.Kind.of(r.str("orderType"));
        Map<Long, JsonObject[]> last = SalesSrv.recent(r, k, num(OrderSrv.cart(r, k), "clientId"));
        JsonObject prices = new JsonObject();
        for (JsonElement e : arr(r.body(), "goodsIds")) {
            JsonObject[] found = last.get(e.getAsLong());
            if (found == null) continue;
            prices.add(String.valueOf(e.getAsLong()), lastOrderInfo(r, e.getAsLong(), found));
        }
        return obj("infoMap", new JsonObject(), "lastPrices", prices);
    }

    /** LastOrderInfo of a goods from its last order and line (SalesSrv.recent): price, unit (the line's, if since dropped), date, price type, number (and in base units). */
    static JsonObject lastOrderInfo(Req r, long goodsId, JsonObject[] found) {
        return obj("lastPrice", new BigDecimal(text(found[1], "price")), "lastUnitId", num(found[1], "unitId"),
                "lastUnitName", text(found[1], "unitName"), "lastOrderDate", text(found[0], "createdAt"),
                "priceTypeId", found[1].get("priceTypeId"), "number", OrderSrv.count(found[1]),
                "baseUnitNumber", OrderSrv.count(found[1]).multiply(OrderSrv.dec(found[1], "conversionNumber")));
    }
}
