/*
 * Declares the cart, draft and recent-goods calls of the order service as an interface where every
 * method returns an RxJava Observable. The relative endpoint paths sit in its companion object,
 * each built at compile time by appending a versioned segment to one shared prefix. Callers pass
 * either typed request objects or plain string maps. One method takes its path as an argument
 * instead of a fixed constant.
 */
package com.kotlin.ordercenter.service

import com.kotlin.base.data.protocol.cart.CartInfo
import com.kotlin.base.data.protocol.order.CommonRemarkReq
import com.kotlin.base.data.protocol.order.RecentGoodsBeanInfo
import com.kotlin.ordercenter.data.protocol.cart.CartInfoListBean
import com.kotlin.ordercenter.data.protocol.cart.CartInfoReq
import com.kotlin.ordercenter.data.protocol.cart.CheckoutBean
import com.kotlin.ordercenter.data.protocol.cart.CheckoutReq
import com.kotlin.ordercenter.data.protocol.cart.DraftReq
import com.kotlin.ordercenter.data.protocol.cart.RecentCategoryInfo
import com.kotlin.ordercenter.data.protocol.order.DraftListInfo

import io.reactivex.rxjava3.core.Observable

interface CartService {
    companion object {
        /**
         * Prefix joined onto all twelve constants below, so editing it moves every cart and common
         * path at once; the identically valued prefix in OrderService is a separate constant and
         * would not follow.
         */
        const val BASE_URL = "web/order-srv/"
        const val SAVE_AS_DRAFT = BASE_URL + "v1/Cart/SaveAsDraft"
        const val DRAFT_LIST = BASE_URL + "v1/Cart/DraftList"
        const val DELETE_DRAFT = BASE_URL + "v1/Cart/DeleteDraft"
        const val LOAD_FROM_DRAFT = BASE_URL + "v1/Cart/LoadFromDraft"
        const val SWITCH_PRICE = BASE_URL + "v1/Cart/SwitchPrice"
        const val SWITCH_CLIENT = BASE_URL + "v1/Cart/SwitchClient"
        const val INFO = BASE_URL + "v1/Cart/Info"
        const val CLEAR = BASE_URL + "v1/Cart/Clear"
        /**
         * Checkout is the only cart path on version two; all the others here stay on version one.
         */
        const val CHECKOUT = BASE_URL + "v2/Cart/Checkout"
        const val SAVE_REMARK = BASE_URL + "v1/Cart/SaveRemark"
        const val RECENT_GOODS = BASE_URL + "v1/Common/RecentGoods"
        const val RECENT_GOODS_CATEGORIES = BASE_URL + "v1/Common/RecentGoodsCategories"
    }

    /**
     * 保存备注
     */
    fun saveRemark(commonRemarkReq: CommonRemarkReq): Observable<DraftReq>

    /**
     * 最近商品分类
     */
    fun getRecentCategories(params: Map<String, String>): Observable<RecentCategoryInfo>

    /**
     * 最近商品
     */
    fun getRecentGoods(params: Map<String, String>): Observable<RecentGoodsBeanInfo>

    /**
     * 草稿列表
     */
    fun getDraftList(params: Map<String, String>): Observable<DraftListInfo>

    /**
     * Parameters travel as a string-to-string map, so any numeric value has to be turned into text
     * before the call.
     */
    fun getCartList(params: Map<String, String>): Observable<CartInfoListBean>

    fun clearCart(): Observable<CartInfo>

    /**
     * 保存草稿
     */
    fun saveAsDraft(draftReq: DraftReq): Observable<DraftReq>

    /**
     * 按传入的地址查询购物车
     */
    fun queryCartByUrl(url: String, params: CartInfoReq): Observable<CartInfoListBean>

    /**
     * 购物车订单预览-提交
     */
    fun checkout(checkoutReq: CheckoutReq): Observable<CheckoutBean>

    /**
     * 删除草稿
     */
    fun deleteDraft(params: DraftReq): Observable<DraftReq>

    /**
     * 使用草稿
     */
    fun loadFromDraft(params: DraftReq): Observable<DraftReq>
}
