/*
 * Wraps CartApi calls for the cart, drafts, remarks, checkout and recently used goods, and hands
 * each raw Observable of BaseResp back to the caller. Every method builds a fresh CartApi proxy
 * from RetrofitFactory.instance and forwards its argument unchanged. No state is kept between
 * calls, and no scheduler or unwrapping is applied here, so the subscriber chooses threads and
 * reads the BaseResp itself.
 */
package com.kotlin.ordercenter.data.respository

import com.kotlin.base.data.net.RetrofitFactory
import com.kotlin.base.data.protocol.BaseResp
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
import app.order.api.CartApi
import io.reactivex.rxjava3.core.Observable
import javax.inject.Inject

/**
 * Has no dependencies, so the injector can build it with the empty constructor; instances hold no
 * fields.
 */
class CartRemoteDataSource @Inject constructor() {

    fun fetchCartInfoList(params: Map<String, String>): Observable<BaseResp<CartInfoListBean>> {
        return RetrofitFactory.instance.create(CartApi::class.java)
            .getCartInfo(params)
    }

    fun fetchDraftList(params: Map<String, String>): Observable<BaseResp<DraftListInfo>> {
        return RetrofitFactory.instance.create(CartApi::class.java).getDraftList(params)
    }

    /**
     * The remark result comes back typed as a DraftReq, the same payload type the draft calls
     * below use.
     */
    fun submitRemark(commonRemarkReq: CommonRemarkReq): Observable<BaseResp<DraftReq>> {
        return RetrofitFactory.instance.create(CartApi::class.java).saveRemark(commonRemarkReq)
    }

    fun checkout(checkoutReq: CheckoutReq): Observable<BaseResp<CheckoutBean>> {
        return RetrofitFactory.instance.create(CartApi::class.java).checkout(checkoutReq)
    }

    fun clearCart(): Observable<BaseResp<CartInfo>> {
        return RetrofitFactory.instance.create(CartApi::class.java).clearCart()
    }


    /**
     * Unlike fetchCartInfoList, the caller chooses the endpoint through url, and the filters go as
     * a CartInfoReq object rather than a map.
     */
    fun fetchCartInfoByUrl(url: String, params: CartInfoReq): Observable<BaseResp<CartInfoListBean>> {
        return RetrofitFactory.instance.create(CartApi::class.java)
            .postCartInfoToUrl(url,params)
    }


    /**
     * deleteDraft, saveAsDraft and loadFromDraft all take and return DraftReq, so one request type
     * serves all three draft operations.
     */
    fun deleteDraft(params: DraftReq): Observable<BaseResp<DraftReq>> {
        return RetrofitFactory.instance.create(CartApi::class.java).deleteDraft(params)
    }

    fun saveAsDraft(draftReq: DraftReq): Observable<BaseResp<DraftReq>> {
        return RetrofitFactory.instance.create(CartApi::class.java).saveAsDraft(draftReq)
    }

    fun loadFromDraft(params: DraftReq): Observable<BaseResp<DraftReq>> {
        return RetrofitFactory.instance.create(CartApi::class.java).loadFromDraft(params)
    }

    /**
     * Both recent-data calls take query maps like fetchCartInfoList, but categories and goods come
     * back as separate response types.
     */
    fun fetchRecentCategories(params: Map<String, String>): Observable<BaseResp<RecentCategoryInfo>> {
        return RetrofitFactory.instance.create(CartApi::class.java).getRecentGoodsCategories(params)
    }

    fun fetchRecentGoods(params: Map<String, String>): Observable<BaseResp<RecentGoodsBeanInfo>> {
        return RetrofitFactory.instance.create(CartApi::class.java).getRecentGoods(params)
    }

}
