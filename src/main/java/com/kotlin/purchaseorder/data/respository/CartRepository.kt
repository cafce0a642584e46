/*
 * Wraps the cart endpoints of CartApi for injection. Each method asks RetrofitFactory.instance for
 * a CartApi and passes its arguments straight to one call, returning that call's Observable of
 * BaseResp unchanged. The class keeps no state, so its methods can be called in any order. Draft
 * saving, loading and deletion all send and receive the same DraftReq type.
 */
package com.kotlin.purchaseorder.data.respository

import com.kotlin.base.data.net.RetrofitFactory
import com.kotlin.base.data.protocol.BaseResp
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
import javax.inject.Inject
import purchase.remote.CartApi

class CartRepository @Inject constructor() {
    /**
     * 获取购物车
     */
    fun fetchCartInfoList(params: Map<String, String>): Observable<BaseResp<CartInfoListBean>> = RetrofitFactory.instance.create(CartApi::class.java).getCartInfo(params)

    /**
     * 获取草稿列表
     */
    fun fetchDraftList(params: Map<String, String>): Observable<BaseResp<DraftListInfo>> = RetrofitFactory.instance.create(CartApi::class.java).getDraftList(params)

    /**
     * 保存常用备注
     */
    fun saveCommonRemark(commonRemarkReq: CommonRemarkReq): Observable<BaseResp<DraftReq>> = RetrofitFactory.instance.create(CartApi::class.java).saveRemark(commonRemarkReq)

    /**
     * 结算
     */
    fun checkout(checkoutReq: CheckoutReq): Observable<BaseResp<CheckoutBean>> = RetrofitFactory.instance.create(CartApi::class.java).checkout(checkoutReq)

    /**
     * 清空购物车
     */
    fun clearCart(): Observable<BaseResp<CartInfo>> = RetrofitFactory.instance.create(CartApi::class.java).clearCart()

    /**
     * 获取[价格体系][PriceTypeListInfo]列表
     */
    fun fetchPriceTypeList(showCreateItem: Int? = null): Observable<BaseResp<PriceTypeListInfo>> = RetrofitFactory.instance.create(CartApi::class.java).commonGetPriceTypedList(showCreateItem)


    /**
     * Unlike fetchCartInfoList, which sends a map of strings, this sends a typed CartInfoReq to a
     * url the caller chooses. Different paths can therefore yield the same CartInfoListBean.
     */
    fun fetchCartInfoListByUrl(url: String, params: CartInfoReq): Observable<BaseResp<CartInfoListBean>> = RetrofitFactory.instance.create(CartApi::class.java).queryCartInfoByUrl(url, params)

    /**
     * The reply is a BaseResp of DraftReq, the same type that saveAsDraft and loadFromDraft
     * return.
     */
    fun deleteDraft(params: DraftReq): Observable<BaseResp<DraftReq>> = RetrofitFactory.instance.create(CartApi::class.java).deleteDraft(params)

    /**
     * 将购物车数据存入草稿
     */
    fun saveAsDraft(draftReq: DraftReq): Observable<BaseResp<DraftReq>> = RetrofitFactory.instance.create(CartApi::class.java).saveAsDraft(draftReq)

    /**
     * Takes the same DraftReq that saveAsDraft and deleteDraft use. The result is a BaseResp of
     * DraftReq, not a CartInfoListBean, so any cart list has to be fetched separately.
     */
    fun loadFromDraft(params: DraftReq): Observable<BaseResp<DraftReq>> = RetrofitFactory.instance.create(CartApi::class.java).loadFromDraft(params)
    //快捷补货—最近品类
    fun fetchRecentCategories(params: Map<String, String>): Observable<BaseResp<RecentCategoryInfo>> = RetrofitFactory.instance.create(CartApi::class.java).getRecentCategories(params)

    //快捷补货—最近货品
    fun fetchRecentGoods(params: Map<String, String>): Observable<BaseResp<RecentGoodsBeanInfo>> = RetrofitFactory.instance.create(CartApi::class.java).getRecentGoods(params)
}
