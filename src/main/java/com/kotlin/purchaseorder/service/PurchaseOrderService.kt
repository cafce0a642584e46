/*
 * Declares purchase order remote operations as RxJava Observable-returning functions. It also
 * declares the relative endpoint constants those operations are addressed by, plus a mutable
 * serverUrl seeded from the gateway address. Each path constant is joined at compile time onto the
 * same order-service prefix that the cart service uses. Operations keyed by a bare order id sit
 * next to ones taking request objects. Two operations, orderList and finish, receive their
 * endpoint as an argument rather than from a fixed constant.
 */
package com.kotlin.purchaseorder.service

import com.kotlin.base.data.protocol.order.OrderBean
import com.kotlin.base.data.protocol.order.OrderListInfo
import com.kotlin.base.data.protocol.order.OrderListReq
import com.kotlin.base.common.BaseConstant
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

interface PurchaseOrderService {

    /**
     * serverUrl copies BaseConstant.gatewayUrl once, when this companion is first loaded. A later
     * change to BaseConstant.gatewayUrl is not picked up unless serverUrl is reassigned.
     */
    companion object {
        /**
         * This prefix matches the cart service's baseUrl and carries no host.
         */
        const val baseUrl = "web/order-srv/"

        const val submitUrl = baseUrl + "v1/PurchaseOrder/Submit"

        // Server address taken from the shared api service, replaceable at runtime
        var serverUrl: String = BaseConstant.gatewayUrl

        const val detailUrl = baseUrl + "v1/PurchaseOrder/Detail"

        const val orderGoodsUrl = baseUrl + "v1/PurchaseOrder/OrderGoods"

        const val updateUrl = baseUrl + "v1/PurchaseOrder/Update"

        /**
         * Edit, copy, return and switch-warehouse are on v2, while the other PurchaseOrder paths
         * are on v1.
         */
        const val editUrl = baseUrl + "v2/PurchaseOrder/Edit"

        const val cancelUrl = baseUrl + "v1/PurchaseOrder/Cancel"

        /**
         * This path is under Order, not PurchaseOrder, and the Deprecated mark makes every use
         * raise a compiler warning.
         */
        @Deprecated("这个采购没有")
        const val confirmUrl = baseUrl + "v2/Order/Confirm"

        const val finishUrl = baseUrl + "v1/PurchaseOrder/Finish"

        const val doStockUrl = baseUrl + "v1/PurchaseOrder/DoStock"

        const val copyUrl = baseUrl + "v2/PurchaseOrder/Copy"

        const val returnUrl = baseUrl + "v2/PurchaseOrder/Return"

        const val receiveUrl = baseUrl + "v1/PurchaseOrder/Receive"

        /**
         * Also deprecated, and also under Order rather than PurchaseOrder.
         */
        @Deprecated("使用分享服务")
        const val orderQRCodeUrl = baseUrl + "v1/Order/OrderQRCode"

        //订单操作日志
        const val orderOperationLogUrl = baseUrl + "v1/PurchaseOrder/OrderOperationLog"

        const val switchWarehouseUrl = baseUrl + "v2/PurchaseOrder/SwitchWarehouse"
    }
    // 订单操作日志
    fun orderOperationLog(orderId: Long): Observable<OrderOperationLogInfo>

    /**
     * Returns the full goods list for a CommonOrderReq, whereas orderGoods takes only an order id
     * and yields a single CartInfoBean.
     */
    fun  orderGoodsList(commonOrderReq: CommonOrderReq) : Observable<CartInfoListBean>

    fun orderGoods(orderId: Long): Observable<CartInfoBean>

    fun orderDetail(orderId: Long): Observable<OrderBean>

    /**
     * The caller supplies the endpoint, so one signature can serve different list paths.
     */
    fun orderList(url: String, orderListReq: OrderListReq): Observable<OrderListInfo>

    /**
     * The argument's type is OrderReceiveReq, and the result is the same OrderSaveRes type that
     * submit returns.
     */
    fun receive(orderSaveBeanReq: OrderReceiveReq): Observable<OrderSaveRes>

    fun update(orderUpdateReq: OrderUpdateReq): Observable<CommonOrderResp>

    fun switchWarehouse(commonOrderReq: CommonOrderReq): Observable<CommonOrderResp>

    fun submit(orderSaveBeanReq: OrderSaveBeanReq): Observable<OrderSaveRes>

    /**
     * Like orderList, this takes its endpoint as an argument.
     */
    fun finish(url : String, commonOrderReq: CommonOrderReq) : Observable<CommonOrderResp>

    /**
     * Uses the ordercenter package's request and result types rather than purchaseorder ones.
     */
    fun electronicDocuments(request: GetElectronicDocumentsReq): Observable<GetElectronicDocumentsResult>
}
