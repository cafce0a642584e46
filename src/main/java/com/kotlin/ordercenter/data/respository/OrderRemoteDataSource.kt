/*
 * Wraps the order service's remote endpoints: each method hands its arguments to one call on
 * OrderApi and returns that call's Observable of BaseResp unchanged. Every method except
 * getElectronicDocuments gets the service through RetrofitFactory's create at call time.
 * getElectronicDocuments instead uses the api field, which is built with the long-timeout variant.
 * No scheduler, mapping or error handling is applied here, so subscribers choose the threading and
 * check BaseResp themselves.
 */
package com.kotlin.ordercenter.data.respository

import com.kotlin.base.data.net.RetrofitFactory
import com.kotlin.base.data.protocol.BaseResp
import com.kotlin.base.data.protocol.order.OrderBean
import com.kotlin.base.data.protocol.order.OrderListInfo
import com.kotlin.base.data.protocol.order.OrderListReq
import com.kotlin.ordercenter.data.protocol.cart.CartInfoBean
import com.kotlin.ordercenter.data.protocol.cart.CartInfoListBean
import com.kotlin.ordercenter.data.protocol.order.CommonOrderReq
import com.kotlin.ordercenter.data.protocol.order.CommonOrderResp
import com.kotlin.ordercenter.data.protocol.order.GetElectronicDocumentsReq
import com.kotlin.ordercenter.data.protocol.order.GetElectronicDocumentsResult
import com.kotlin.ordercenter.data.protocol.order.OrderExportInfo
import com.kotlin.ordercenter.data.protocol.order.OrderOperationLogInfo
import com.kotlin.ordercenter.data.protocol.order.OrderReceiveReq
import com.kotlin.ordercenter.data.protocol.order.OrderSaveBeanReq
import com.kotlin.ordercenter.data.protocol.order.OrderSaveRes
import com.kotlin.ordercenter.data.protocol.order.OrderUpdateReq
import app.order.api.OrderApi
import io.reactivex.rxjava3.core.Observable
import javax.inject.Inject

class OrderRemoteDataSource @Inject constructor() {

    // Service instance with the extended timeout, shared by calls that may take longer
    val api = RetrofitFactory.instance.createLongTimeOut(OrderApi::class.java)

    fun getOrder(orderId: Long): Observable<BaseResp<OrderBean>> {
        return RetrofitFactory.instance.create(OrderApi::class.java)
            .getOrderDetail(orderId)
    }

    fun getCartInfo(orderId: Long): Observable<BaseResp<CartInfoBean>> {
        return RetrofitFactory.instance.create(OrderApi::class.java)
            .getOrderGoods(orderId)
    }

    /**
     * The request is sent through the service's editOrder call, and the reply is typed as a cart
     * list bean.
     */
    fun getCartInfoList(commonOrderReq: CommonOrderReq): Observable<BaseResp<CartInfoListBean>> {
        return RetrofitFactory.instance.create(OrderApi::class.java)
            .editOrder(commonOrderReq)
    }

    fun getOrderExportInfo(orderId: Long): Observable<BaseResp<OrderExportInfo>> {
        return RetrofitFactory.instance.create(OrderApi::class.java)
            .exportOrder(orderId)
    }

    /**
     * The caller supplies the endpoint address as url, so this one method serves whatever list
     * path is passed; orderListReq is the body.
     */
    fun getOrderList(url: String, orderListReq: OrderListReq): Observable<BaseResp<OrderListInfo>> {
        return RetrofitFactory.instance.create(OrderApi::class.java)
            .postOrderList(url,orderListReq)
    }

    fun getOrderOperationLog(orderId: Long): Observable<BaseResp<OrderOperationLogInfo>> {
        return RetrofitFactory.instance.create(OrderApi::class.java)
            .getOrderOperationLog(orderId)
    }

    /**
     * Sends an OrderReceiveReq through receiveOrder; the reply uses the same OrderSaveRes type as
     * saveOrder.
     */
    fun receiveOrder(orderSaveBeanReq: OrderReceiveReq): Observable<BaseResp<OrderSaveRes>> {
        return RetrofitFactory.instance.create(OrderApi::class.java)
            .receiveOrder(orderSaveBeanReq)
    }

    fun saveOrder(orderSaveBeanReq: OrderSaveBeanReq): Observable<BaseResp<OrderSaveRes>> {
        return RetrofitFactory.instance.create(OrderApi::class.java)
            .submitOrder(orderSaveBeanReq)
    }

    /**
     * As in getOrderList, the caller supplies the target address; the body is a CommonOrderReq and
     * the reply is a CommonOrderResp.
     */
    fun commitOrder(url: String, commonOrderReq: CommonOrderReq):
            Observable<BaseResp<CommonOrderResp>> {
        return RetrofitFactory.instance.create(OrderApi::class.java)
            .submitOrderToUrl(url,commonOrderReq)
    }

    fun updateOrder(orderUpdateReq: OrderUpdateReq)
            : Observable<BaseResp<CommonOrderResp>> {
        return RetrofitFactory.instance.create(OrderApi::class.java)
            .updateOrder(orderUpdateReq)
    }

    /**
     * Uses the same CommonOrderReq body and CommonOrderResp reply types as commitOrder, but sends
     * them through switchWarehouse.
     */
    fun switchWarehouse(commonOrderReq: CommonOrderReq)
            : Observable<BaseResp<CommonOrderResp>> {
        return RetrofitFactory.instance.create(OrderApi::class.java)
            .switchWarehouse(commonOrderReq)
    }

    /**
     * This is the only call that goes through the long-timeout api instance rather than through
     * create at call time.
     */
    fun getElectronicDocuments(request: GetElectronicDocumentsReq ): Observable<BaseResp<GetElectronicDocumentsResult>>{
        return api.getElectronicDocuments(request)
    }


}
