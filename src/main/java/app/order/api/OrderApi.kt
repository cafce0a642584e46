/*
 * Declares the Retrofit service for orders, plus calls to print, share and import/export services
 * that share the same base URL. Each method returns an RxJava Observable of a BaseResp, so no
 * request is made until subscription. Paths come in two styles: those starting with "/" resolve
 * against the host root and drop any path in the base URL, while those without a slash are
 * appended to the base URL's path. Two methods take the endpoint from the caller through @Url
 * instead of a fixed path.
 */
package app.order.api

import com.kotlin.base.data.protocol.BaseResp
import com.kotlin.base.data.protocol.goods.detail.OrderRecordsResult
import com.kotlin.base.data.protocol.order.OrderBean
import com.kotlin.base.data.protocol.order.OrderListInfo
import com.kotlin.base.data.protocol.order.OrderListReq
import com.kotlin.ordercenter.data.protocol.cart.CartInfoBean
import com.kotlin.ordercenter.data.protocol.cart.CartInfoListBean
import com.kotlin.ordercenter.data.protocol.order.BatchDoStockStatus
import com.kotlin.ordercenter.data.protocol.order.BatchOutStockRequest
import com.kotlin.ordercenter.data.protocol.order.CommonOrderReq
import com.kotlin.ordercenter.data.protocol.order.CommonOrderResp
import com.kotlin.ordercenter.data.protocol.order.GetClientOrderCategoryRequest
import com.kotlin.ordercenter.data.protocol.order.GetElectronicDocumentsReq
import com.kotlin.ordercenter.data.protocol.order.GetElectronicDocumentsResult
import com.kotlin.ordercenter.data.protocol.order.GetEletronicDocumentsShareInfoReq
import com.kotlin.ordercenter.data.protocol.order.GetEletronicDocumentsShareInfoResult
import com.kotlin.ordercenter.data.protocol.order.GetOrderCategoryResult
import com.kotlin.ordercenter.data.protocol.order.GetOrderRecordRequest
import com.kotlin.ordercenter.data.protocol.order.GetStaffsResult
import com.kotlin.ordercenter.data.protocol.order.ListAttachmentResult
import com.kotlin.ordercenter.data.protocol.order.OrderExportInfo
import com.kotlin.ordercenter.data.protocol.order.OrderOperationLogInfo
import com.kotlin.ordercenter.data.protocol.order.OrderReceiveReq
import com.kotlin.ordercenter.data.protocol.order.OrderSaveBeanReq
import com.kotlin.ordercenter.data.protocol.order.OrderSaveRes
import com.kotlin.ordercenter.data.protocol.order.OrderStatisticsResult
import com.kotlin.ordercenter.data.protocol.order.OrderUpdateReq
import com.kotlin.ordercenter.data.protocol.order.SaveAttachmentRequest
import com.kotlin.ordercenter.data.protocol.order.TransferDraftRequest
import com.kotlin.ordercenter.data.protocol.order.UpdateAddressRequest

import io.reactivex.rxjava3.core.Observable

import retrofit2.http.Body
import retrofit2.http.DELETE
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.Query
import retrofit2.http.Url

interface OrderApi {
    /**
     * The target is supplied per call; OrderListReq is also the body of getOrderStatistics, so one
     * filter object can drive both the list and its totals.
     */
    @POST
    fun postOrderList(@Url url: String, @Body params: OrderListReq): Observable<BaseResp<OrderListInfo>>

    //订单日志
    @GET("web/order-srv/v1/Order/OrderOperationLog")
    fun getOrderOperationLog(@Query("orderId") orderId: Long): Observable<BaseResp<OrderOperationLogInfo>>

    // 订单详情小票
    @POST ("web/print-srv/v0/image/electronicDocuments")
    /**
     * Goes to the print service rather than order-srv; with no leading slash, the path is appended
     * to the base URL's path.
     */
    fun getElectronicDocuments(
        @Body request: GetElectronicDocumentsReq
    ): Observable<BaseResp<GetElectronicDocumentsResult>>

    //商品信息
    @GET("web/order-srv/v1/Order/OrderGoods")
    fun getOrderGoods(@Query("orderId") orderId: Long): Observable<BaseResp<CartInfoBean>>

    //订单详情
    @GET("web/order-srv/v1/Order/Detail")
    fun getOrderDetail(@Query("orderId") orderId: Long): Observable<BaseResp<OrderBean>>

    // 导出订单
    @GET("web/imexport-srv/v0/export/order")
    fun exportOrder(@Query("orderId") orderId: Long): Observable<BaseResp<OrderExportInfo>>

    // 接单
    @POST("web/order-srv/v1/Order/Receive")
    fun receiveOrder(@Body orderSaveBeanReq: OrderReceiveReq): Observable<BaseResp<OrderSaveRes>>

    // 修改订单
    @POST("web/order-srv/v1/Order/Update")
    fun updateOrder(@Body orderUpdateReq: OrderUpdateReq): Observable<BaseResp<CommonOrderResp>>

    // 切换仓库
    @POST("web/order-srv/v2/Order/SwitchWarehouse")
    fun switchWarehouse(@Body commonOrderReq: CommonOrderReq): Observable<BaseResp<CommonOrderResp>>

    //提交订单
    @POST("web/order-srv/v1/Order/Submit")
    fun submitOrder(@Body orderSaveBeanReq: OrderSaveBeanReq): Observable<BaseResp<OrderSaveRes>>

    // 获取编辑订单
    @POST("web/order-srv/v2/Order/Edit")
    fun editOrder(@Body commonOrderReq: CommonOrderReq): Observable<BaseResp<CartInfoListBean>>

    // 获取电子单据分享信息
    @POST ("web/share-srv/v0/print/eletronicDocuments")
    /**
     * The path is sent exactly as written, so changing its spelling changes the endpoint called.
     */
    fun getElectronicDocumentsShareInfo(
        @Body request: GetEletronicDocumentsShareInfoReq
    ): Observable<BaseResp<GetEletronicDocumentsShareInfoResult>>

    // 保存附件
    @POST("/web/order-srv/v3/Order/SaveAttachment")
    fun saveAttachment(@Body request: SaveAttachmentRequest): Observable<BaseResp<Any>>


    // 更新收货信息
    @POST("/web/order-srv/v2/Order/UpdateAddress")
    fun updateAddress(@Body request: UpdateAddressRequest): Observable<BaseResp<Any>>


    /**
     * Has a leading slash, so it resolves from the host root, and the result is untyped.
     */
    @POST("/web/order-srv/v1/Cart/TransferDraft")
    fun transferDraft(@Body request: TransferDraftRequest): Observable<BaseResp<Any>>

    /**
     * 获取客户订单记录
     */
    @POST("web/order-srv/v1/Common/ClientOrderRecord")
    fun getClientOrderRecord(@Body request: GetOrderRecordRequest): Observable<BaseResp<OrderRecordsResult>>


    /**
     * 获取批量出库状态
     */
    @GET("/web/order-srv/v3/Order/BatchDoStockStatus")
    fun getBatchDoStockStatus(): Observable<BaseResp<BatchDoStockStatus>>

    /**
     * 获取客户订单分类
     */
    @POST("web/order-srv/v1/Common/ClientOrderCategory")
    fun getClientOrderCategory(@Body params: GetClientOrderCategoryRequest): Observable<BaseResp<GetOrderCategoryResult>>

    /**
     *   删除订单附件
     * */
    @DELETE ("/web/order-srv/v3/Order/DeleteAttachment")
    /**
     * The attachment is named by a query parameter, not a body, since this is a DELETE.
     */
    fun deleteAttachment(@Query("attachmentId") attachmentId: Long):
            Observable<BaseResp<Any>>

    /**
     *   批量出库
     * */
    @POST ("/web/order-srv/v3/Order/BatchDoStock")
    /**
     * The response payload is typed as Any, so success is only visible through the BaseResp
     * wrapper.
     */
    fun batchDoStock(
        @Body request: BatchOutStockRequest
    ): Observable<BaseResp<Any>>

    /**
     * Looks attachments up by order id, while saving and deleting use a request body and an
     * attachment id respectively.
     */
    @GET("/web/order-srv/v3/Order/ListAttachment")
    fun listAttachment(
        @Query("orderId") orderId: Long
    ): Observable<BaseResp<ListAttachmentResult>>

    /**
     * Posts the same CommonOrderReq body used by switchWarehouse and editOrder, but to whatever
     * URL the caller passes.
     */
    @POST
    fun submitOrderToUrl(
        @Url url: String,
        @Body commonOrderReq: CommonOrderReq
    ): Observable<BaseResp<CommonOrderResp>>

    /**
    获取业务员列表
     */
    @GET("/web/order-srv/v1/Cart/Staffs")
    fun getStaffs(): Observable<BaseResp<GetStaffsResult>>

    /**
     * The trailing comma after the single parameter is legal Kotlin and has no effect on the
     * request.
     */
    @POST("web/order-srv/v1/Order/Statistics")
    fun getOrderStatistics(
        @Body request: OrderListReq,
    ): Observable<BaseResp<OrderStatisticsResult>>
}
