/*
 * Declares the Retrofit service for the cart, drafts and recent goods, with one order-srv HTTP
 * endpoint per method. Each call returns an RxJava Observable of a BaseResp wrapping the typed
 * result, and nothing is sent until a caller subscribes. GET methods turn a string map into query
 * parameters. POST methods send a request object as the body. Every draft method sends a DraftReq,
 * and saveAsDraft, deleteDraft and loadFromDraft also return it.
 */
package app.order.api

import com.kotlin.base.data.protocol.BaseResp
import com.kotlin.base.data.protocol.cart.CartInfo
import com.kotlin.base.data.protocol.order.CommonRemarkReq
import com.kotlin.base.data.protocol.order.RecentGoodsBeanInfo
import com.kotlin.ordercenter.data.protocol.cart.BatchModifyItemRequest
import com.kotlin.ordercenter.data.protocol.cart.CartInfoListBean
import com.kotlin.ordercenter.data.protocol.cart.CartInfoReq
import com.kotlin.ordercenter.data.protocol.cart.CheckoutBean
import com.kotlin.ordercenter.data.protocol.cart.CheckoutReq
import com.kotlin.ordercenter.data.protocol.cart.DraftReq
import com.kotlin.ordercenter.data.protocol.cart.RecentCategoryInfo
import com.kotlin.ordercenter.data.protocol.order.DraftListInfo

import io.reactivex.rxjava3.core.Observable

import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.QueryMap
import retrofit2.http.Url

interface CartApi {

    //获取最近商品分类
    @GET("web/order-srv/v1/Common/RecentGoodsCategories")
    fun getRecentGoodsCategories(@QueryMap params: Map<String, String>): Observable<BaseResp<RecentCategoryInfo>>

    //获取最近商品
    @GET("web/order-srv/v1/Common/RecentGoods")
    fun getRecentGoods(@QueryMap params: Map<String, String>): Observable<BaseResp<RecentGoodsBeanInfo>>

    //获取草稿列表
    @GET("web/order-srv/v1/Cart/DraftList")
    fun getDraftList(@QueryMap params: Map<String, String>): Observable<BaseResp<DraftListInfo>>

    //购物车列表
    @GET("web/order-srv/v1/Cart/Info")
    fun getCartInfo(@QueryMap params: Map<String, String>): Observable<BaseResp<CartInfoListBean>>

    @POST
    fun postCartInfoToUrl(@Url url: String, @Body params: CartInfoReq): Observable<BaseResp<CartInfoListBean>>

    /**
     * Sends no body or parameters at all.
     */
    @POST("web/order-srv/v1/Cart/Clear")
    fun clearCart(): Observable<BaseResp<CartInfo>>

    @POST("web/order-srv/v1/Cart/SaveAsDraft")
    fun saveAsDraft(@Body params: DraftReq): Observable<BaseResp<DraftReq>>

    /**
     * Unlike the other cart calls, this path is on v2 of the service.
     */
    @POST("web/order-srv/v2/Cart/Checkout")
    fun checkout(@Body checkoutReq: CheckoutReq): Observable<BaseResp<CheckoutBean>>

    @POST("web/order-srv/v1/Cart/DeleteDraft")
    fun deleteDraft(@Body params: DraftReq): Observable<BaseResp<DraftReq>>

    @POST("web/order-srv/v1/Cart/LoadFromDraft")
    fun loadFromDraft(@Body params: DraftReq): Observable<BaseResp<DraftReq>>

    /**
     * Uses the v3 path and a result typed as Any, so callers get no typed payload back.
     */
    @POST("web/order-srv/v3/cart/BatchActionItems")
    fun batchActionItems(@Body batchModifyItemRequest: BatchModifyItemRequest): Observable<BaseResp<Any>>

    // 保存备注
    @POST("web/order-srv/v1/Cart/SaveRemark")
    fun saveRemark(@Body commonRemarkReq: CommonRemarkReq): Observable<BaseResp<DraftReq>>
}
