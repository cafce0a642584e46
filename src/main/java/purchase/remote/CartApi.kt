package purchase.remote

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

import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.Query
import retrofit2.http.QueryMap
import retrofit2.http.Url

/**
 * 功能:购物车和订单相关的接口功能
 */
interface CartApi {


    // 获取购物车信息
    @GET("web/order-srv/v1/PurchaseCart/Info")
    fun getCartInfo(
        @QueryMap map: Map<String, String>
    ): Observable<BaseResp<CartInfoListBean>>


    // 清空购物车
    @POST("web/order-srv/v1/PurchaseCart/Clear")
    fun clearCart(
    ): Observable<BaseResp<CartInfo>>


    // 获取购物车数据
    @POST()
    fun queryCartInfoByUrl(
        @Url url: String, @Body params: CartInfoReq
    ): Observable<BaseResp<CartInfoListBean>>


    // 加载草稿:
    @POST("web/order-srv/v1/PurchaseCart/LoadFromDraft")
    fun loadFromDraft(
        @Body params: DraftReq
    ): Observable<BaseResp<DraftReq>>

    // 保存草稿:
    @POST("web/order-srv/v1/PurchaseCart/SaveAsDraft")
    fun saveAsDraft(
        @Body params: DraftReq
    ): Observable<BaseResp<DraftReq>>

    // 删除草稿:
    @POST("web/order-srv/v1/PurchaseCart/DeleteDraft")
    fun deleteDraft(
        @Body params: DraftReq
    ): Observable<BaseResp<DraftReq>>


    // 获取草稿列表
    @GET("web/order-srv/v1/PurchaseCart/DraftList")
    fun  getDraftList(
        @QueryMap map: Map<String, String>
    ): Observable<BaseResp<DraftListInfo>>

    // 获取价格类型列表
    @GET("web/order-srv/v1/PurchaseCart/GetPriceTypeList")
    fun commonGetPriceTypedList(
              @Query("showCreateItem") showCreateItem: Int? = null
    ): Observable<BaseResp<PriceTypeListInfo>>

    // 结算订单
    @POST("web/order-srv/v2/PurchaseCart/Checkout")
    fun  checkout(@Body checkoutReq: CheckoutReq)
            : Observable<BaseResp<CheckoutBean>>


    // 获取最近采购商品
    @GET("web/order-srv/v1/Common/RecentGoods")
    fun getRecentGoods(
        @QueryMap map: Map<String, String>
    ): Observable<BaseResp<RecentGoodsBeanInfo>>

    // 获取最近采购商品类型表
    @GET("web/order-srv/v1/Common/RecentGoodsCategories")
    fun getRecentCategories(
        @QueryMap map: Map<String, String>
    ): Observable<BaseResp<RecentCategoryInfo>>

    /**
     * 保存备注
     */
    @POST("web/order-srv/v1/PurchaseCart/SaveRemark")
    fun saveRemark(@Body commonRemarkReq: CommonRemarkReq): Observable<BaseResp<DraftReq>>



}
