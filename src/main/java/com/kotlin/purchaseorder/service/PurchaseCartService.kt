/*
 * Declares the purchase cart's remote operations as functions returning RxJava Observables, next
 * to a companion of relative endpoint path constants. Each of these constants is a compile-time
 * string joined onto one shared prefix. The cart-level calls cover checkout, clearing, remarks and
 * saving, listing, loading and deleting drafts. The lookup calls cover recent goods, recent
 * categories and price types. Together these cover the cart and its drafts.
 */
package com.kotlin.purchaseorder.service

import com.kotlin.base.data.protocol.cart.CartInfo
import com.kotlin.base.data.protocol.goods.PriceTypeListInfo
import com.kotlin.base.data.protocol.order.CommonRemarkReq
import com.kotlin.base.data.protocol.order.RecentGoodsBeanInfo
import com.kotlin.purchaseorder.data.protocol.cart.CartInfoListBean
import com.kotlin.purchaseorder.data.protocol.cart.CartInfoReq
import com.kotlin.purchaseorder.data.protocol.cart.CheckoutBean
import com.kotlin.purchaseorder.data.protocol.cart.CheckoutReq
import com.kotlin.purchaseorder.data.protocol.cart.DraftReq
import com.kotlin.purchaseorder.data.protocol.cart.RecentCategoryInfo
import com.kotlin.purchaseorder.data.protocol.order.DraftListInfo

import io.reactivex.rxjava3.core.Observable

interface PurchaseCartService {

    companion object {
        /**
         * This prefix has no scheme or host, so the constants built from it are relative paths.
         * Changing it moves every path below.
         */
        const val baseUrl = "web/order-srv/"

        const val saveAsDraftUrl = baseUrl + "v1/PurchaseCart/SaveAsDraft"

        const val draftListUrl = baseUrl + "v1/PurchaseCart/DraftList"

        const val deleteDraftUrl = baseUrl + "v1/PurchaseCart/DeleteDraft"

        const val loadFromDraftUrl = baseUrl + "v1/PurchaseCart/LoadFromDraft"

        const val switchPriceUrl = baseUrl + "v1/PurchaseCart/SwitchPrice"

        const val switchClientUrl = baseUrl + "v1/PurchaseCart/SwitchClient"

        const val infoUrl = baseUrl + "v1/PurchaseCart/Info"

        const val clearUrl = baseUrl + "v1/PurchaseCart/Clear"

        /**
         * Checkout is the only cart path on v2. Every other PurchaseCart path here is on v1.
         */
        const val checkoutUrl = baseUrl + "v2/PurchaseCart/Checkout"

        const val saveRemarkUrl = baseUrl + "v1/PurchaseCart/SaveRemark"

        /**
         * Recent goods and recent categories sit under Common, not under PurchaseCart.
         */
        const val recentGoodsUrl = baseUrl + "v1/Common/RecentGoods"

        const val recentGoodsCategoriesUrl = baseUrl + "v1/Common/RecentGoodsCategories"

        const val priceTypeListUrl = baseUrl + "v1/PurchaseCart/GetPriceTypeList"
    }

    fun saveRemark(commonRemarkReq: CommonRemarkReq): Observable<DraftReq>

    /**
     * These list calls take their arguments as a plain String-to-String map, not as typed request
     * objects.
     */
    fun recentCategories(params: Map<String, String>): Observable<RecentCategoryInfo>

    fun recentGoods(params: Map<String, String>): Observable<RecentGoodsBeanInfo>

    fun draftList(params: Map<String, String>): Observable<DraftListInfo>

    fun cartInfoList(params: Map<String, String>): Observable<CartInfoListBean>

    /**
     * Takes no arguments, so clearing has no way to target a client or a draft.
     */
    fun clearCart(): Observable<CartInfo>

    /**
     * The endpoint is passed in rather than fixed, and the body is a typed CartInfoReq instead of
     * the string map that cartInfoList takes.
     */
    fun cartInfoListFromUrl(url: String, params: CartInfoReq): Observable<CartInfoListBean>

    fun saveAsDraft(params: DraftReq): Observable<DraftReq>

    fun loadFromDraft(draftReq: DraftReq): Observable<DraftReq>

    /**
     * showCreateItem defaults to null, so callers can omit it.
     */
    fun commonGetPriceTypedList(showCreateItem: Int?= null): Observable<PriceTypeListInfo>

    fun checkout(checkoutReq: CheckoutReq): Observable<CheckoutBean>

    fun deleteDraft(params: DraftReq): Observable<DraftReq>
}
