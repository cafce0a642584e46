/*
 * Part of the stand-in backend server (see StubServer): the purchase side of web/order-srv beyond
 * the purchase cart and order (OrderSrv) — drafts of the purchase cart (SaveAsDraft, DraftList,
 * LoadFromDraft, DeleteDraft). A draft keeps the purchase cart's goods, supplier, warehouse and
 * remark; the logic is the one SalesSrv keeps for the sales cart, run on the purchase kind.
 */
package server;

import static server.OrderSrv.Kind.PURCHASE;
import static server.StubServer.Access.COMPANY;

final class PurchaseSrv {
    static final String O = OrderSrv.O;

    static void register(StubServer s) {
        OrderSrv.Kind k = PURCHASE;
        s.on("POST", O + "v1/PurchaseCart/SaveAsDraft", COMPANY, r -> SalesSrv.saveDraft(r, k));
        s.on("GET", O + "v1/PurchaseCart/DraftList", COMPANY, r -> SalesSrv.draftList(r, k));
        s.on("POST", O + "v1/PurchaseCart/LoadFromDraft", COMPANY, r -> SalesSrv.loadDraft(r, k));
        s.on("POST", O + "v1/PurchaseCart/DeleteDraft", COMPANY, r -> SalesSrv.deleteDraft(r, k));
    }
}
