package purchase.remote

import com.kotlin.base.data.protocol.BaseResp
import com.kotlin.base.data.protocol.order.OrderBean
import com.kotlin.base.data.protocol.order.OrderListInfo
import com.kotlin.base.data.protocol.order.OrderListReq
import com.kotlin.ordercenter.data.protocol.order.GetElectronicDocumentsReq
import com.kotlin.ordercenter.data.protocol.order.GetElectronicDocumentsResult
import com.kotlin.purchaseorder.data.protocol.cart.CartInfoBean
import com.kotlin.purchaseorder.data.protocol.cart.CartInfoListBean
import com.kotlin.purchaseorder.data.protocol.order.CommonOrderReq
import com.kotlin.purchaseorder.data.protocol.order.CommonOrderResp
import com.kotlin.purchaseorder.data.protocol.order.OrderOperationLogInfo
import com.kotlin.purchaseorder.data.protocol.order.OrderReceiveReq
import com.kotlin.purchaseorder.data.protocol.order.OrderSaveBeanReq
import com.kotlin.purchaseorder.data.protocol.order.OrderSaveRes
import com.kotlin.purchaseorder.data.protocol.order.OrderUpdateReq

import io.reactivex.rxjava3.core.Observable

import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.Query
import retrofit2.http.Url

/**
 * 功能:购物车和订单相关的接口功能
 */
interface OrderApi {

    // 收货
    @POST("web/order-srv/v1/PurchaseOrder/Receive")
    fun receiveOrder(
        @Body
        orderSaveBeanReq: OrderReceiveReq
    ): Observable<BaseResp<OrderSaveRes>>


    // 提交商品到订单
    @POST("web/order-srv/v1/PurchaseOrder/Submit")
    fun submitOrder(
        @Body
        orderSaveBeanReq: OrderSaveBeanReq
    ): Observable<BaseResp<OrderSaveRes>>

    // 订单采购-更新订单
    @POST("web/order-srv/v1/PurchaseOrder/Update")
    fun updateOrder(
        @Body
        orderUpdateReq: OrderUpdateReq
    ): Observable<BaseResp<CommonOrderResp>>

    // 编辑订单
    @POST("web/order-srv/v2/PurchaseOrder/Edit")
    fun editOrder(
        @Body
        commonOrderReq: CommonOrderReq
    ): Observable<BaseResp<CartInfoListBean>>

    // 订单采购-切换仓库
    @POST("web/order-srv/v2/PurchaseOrder/SwitchWarehouse")
    fun switchWarehouse(
        @Body
        commonOrderReq: CommonOrderReq
    ): Observable<BaseResp<CommonOrderResp>>

    // 查询订单详情。
    @GET("web/order-srv/v1/PurchaseOrder/Detail")
    fun getOrderDetail(
        @Query("orderId") orderId: Long
    ): Observable<BaseResp<OrderBean>>


    // 获取订单明细
    @GET("web/order-srv/v1/PurchaseOrder/OrderGoods")
    fun getOrderGoods(
        @Query("orderId") orderId: Long
    ): Observable<BaseResp<CartInfoBean>>

    // 查询电子单据
    @POST("web/print-srv/v0/image/electronicDocuments")
    fun getElectronicDocuments(
        @Body request: GetElectronicDocumentsReq
    ): Observable<BaseResp<GetElectronicDocumentsResult>>


    // 向指定地址提交订单请求
    @POST()
    fun postOrderToUrl(
        @Url url: String, @Body commonOrderReq: CommonOrderReq
    ): Observable<BaseResp<CommonOrderResp>>



    /**
     * 查询订单操作日志
     */
    @GET("web/order-srv/v1/PurchaseOrder/OrderOperationLog")
    fun getOrderOperationLog(@Query("orderId") orderId: Long): Observable<BaseResp<OrderOperationLogInfo>>


    // 请求列表数据-动态
    @POST()
    fun queryOrderList(@Url url: String, @Body orderListReq: OrderListReq): Observable<BaseResp<OrderListInfo>>

}
