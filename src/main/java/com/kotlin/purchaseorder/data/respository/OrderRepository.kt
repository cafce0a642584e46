/*
 * Wraps the order endpoints of OrderApi for injection. Each method gets a fresh OrderApi from
 * RetrofitFactory.instance, forwards its arguments to exactly one call, and returns that call's
 * Observable of BaseResp as is. Nothing is cached or shared between calls. Three write calls
 * (submitCommonOrderByUrl, updateOrder and switchWarehouse) share the CommonOrderResp reply type,
 * while saveOrder and receiveOrder share OrderSaveRes.
 */
package com.kotlin.purchaseorder.data.respository

import com.kotlin.base.data.net.RetrofitFactory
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
import javax.inject.Inject
import purchase.remote.OrderApi

class OrderRepository @Inject constructor() {
    /**
     * An order is addressed by a Long id here and in the next call and fetchOperationLog. Details
     * and goods come from two separate requests.
     */
    fun fetchOrder(orderId: Long): Observable<BaseResp<OrderBean>> = RetrofitFactory.instance.create(OrderApi::class.java).getOrderDetail(orderId)
    /**
     * Returns a CartInfoBean for the order's goods, not the list form that
     * fetchCartInfoListForOrder gives.
     */
    fun fetchOrderCartInfo(orderId: Long): Observable<BaseResp<CartInfoBean>> = RetrofitFactory.instance.create(OrderApi::class.java).getOrderGoods(orderId)

    /**
     * Sends the request through OrderApi.editOrder, and the reply carries a CartInfoListBean.
     */
    fun fetchCartInfoListForOrder(commonOrderReq: CommonOrderReq): Observable<BaseResp<CartInfoListBean>> = RetrofitFactory.instance.create(OrderApi::class.java).editOrder(commonOrderReq)

    /**
     * The caller supplies the url, so one method serves several order-list paths with the same
     * OrderListReq body and OrderListInfo reply.
     */
    fun fetchOrderList(url: String, orderListReq: OrderListReq): Observable<BaseResp<OrderListInfo>> = RetrofitFactory.instance.create(OrderApi::class.java).queryOrderList(url, orderListReq)

    /**
     * Uses the same Long order id as fetchOrder.
     */
    fun fetchOperationLog(orderId: Long): Observable<BaseResp<OrderOperationLogInfo>> = RetrofitFactory.instance.create(OrderApi::class.java).getOrderOperationLog(orderId)

    /**
     * The parameter name stands as written, but its type is OrderReceiveReq. Its reply type is
     * OrderSaveRes, the same as saveOrder.
     */
    fun receiveOrder(orderSaveBeanReq: OrderReceiveReq): Observable<BaseResp<OrderSaveRes>> = RetrofitFactory.instance.create(OrderApi::class.java).receiveOrder(orderSaveBeanReq)

    /**
     * Forwards to OrderApi.submitOrder.
     */
    fun saveOrder(orderSaveBeanReq: OrderSaveBeanReq): Observable<BaseResp<OrderSaveRes>> = RetrofitFactory.instance.create(OrderApi::class.java).submitOrder(orderSaveBeanReq)

    /**
     * Posts a CommonOrderReq to a path the caller picks. The reply is CommonOrderResp, as with
     * updateOrder and switchWarehouse.
     */
    fun submitCommonOrderByUrl(url: String, commonOrderReq: CommonOrderReq): Observable<BaseResp<CommonOrderResp>> = RetrofitFactory.instance.create(OrderApi::class.java).postOrderToUrl(url, commonOrderReq)

    /**
     * Takes its own OrderUpdateReq body but returns the shared CommonOrderResp reply.
     */
    fun updateOrder(orderUpdateReq: OrderUpdateReq): Observable<BaseResp<CommonOrderResp>> = RetrofitFactory.instance.create(OrderApi::class.java).updateOrder(orderUpdateReq)
    /**
     * 获取电子单据
     */
    fun fetchElectronicDocuments(request: GetElectronicDocumentsReq): Observable<BaseResp<GetElectronicDocumentsResult>> = RetrofitFactory.instance.create(OrderApi::class.java).getElectronicDocuments(request)

    /**
     * Reuses the CommonOrderReq body of submitCommonOrderByUrl, but calls a fixed OrderApi method
     * instead of a caller-chosen url.
     */
    fun switchWarehouse(commonOrderReq: CommonOrderReq): Observable<BaseResp<CommonOrderResp>> = RetrofitFactory.instance.create(OrderApi::class.java).switchWarehouse(commonOrderReq)
}
