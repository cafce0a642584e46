/*
 * Adapts the order-center service interface onto OrderRemoteDataSource for submitting, confirming,
 * listing, updating, copying, exporting and receiving orders, plus goods, operation logs and
 * electronic documents. Several public names differ from the repository calls behind them, which
 * matters when tracing a request: submitOrder uses saveOrder, confirmOrder uses commitOrder,
 * getOrderDetail uses getOrder, copyOrder uses getCartInfoList, exportOrder uses
 * getOrderExportInfo and getOrderGoods uses getCartInfo.
 */
package service.order

import com.kotlin.base.data.protocol.order.OrderBean
import com.kotlin.base.data.protocol.order.OrderListInfo
import com.kotlin.base.data.protocol.order.OrderListReq
import com.kotlin.base.ext.flatMapBaseResp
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
import com.kotlin.ordercenter.data.respository.OrderRemoteDataSource
import com.kotlin.ordercenter.service.OrderService
import io.reactivex.rxjava3.core.Observable
import javax.inject.Inject

/**
 * Forwards each OrderService call to OrderRemoteDataSource and passes the result through
 * flatMapBaseResp(); holds no state besides the repository.
 */
class OrderServiceImpl @Inject constructor() : OrderService {
    @Inject
    lateinit var repository: OrderRemoteDataSource


    override fun submitOrder(orderSaveBeanReq: OrderSaveBeanReq): Observable<OrderSaveRes> {
        return repository.saveOrder(orderSaveBeanReq).flatMapBaseResp()
    }

    /**
     * The caller supplies the endpoint url; switchWarehouse and updateOrder return the same
     * CommonOrderResp type without taking a url.
     */
    override fun confirmOrder(url: String, commonOrderReq: CommonOrderReq): Observable<CommonOrderResp> {
        return repository.commitOrder(url, commonOrderReq).flatMapBaseResp()
    }


    /**
     * url chooses which list endpoint is queried, and orderListReq is passed along unchanged.
     */
    override fun getOrderList(url: String, orderListReq: OrderListReq): Observable<OrderListInfo> {
        return repository.getOrderList(url,orderListReq).flatMapBaseResp()
    }

    override fun switchWarehouse(commonOrderReq: CommonOrderReq): Observable<CommonOrderResp> {
        return repository.switchWarehouse(commonOrderReq).flatMapBaseResp()
    }

    /**
     * orderId is forwarded as is; this layer does no zero or range check on it.
     */
    override fun getOrderDetail(orderId: Long): Observable<OrderBean> {
        return repository.getOrder(orderId).flatMapBaseResp()
    }

    override fun updateOrder(orderUpdateReq: OrderUpdateReq): Observable<CommonOrderResp> {
        return repository.updateOrder(orderUpdateReq).flatMapBaseResp()
    }

    /**
     * Copying returns cart contents typed CartInfoListBean rather than an order response.
     */
    override fun copyOrder(commonOrderReq: CommonOrderReq): Observable<CartInfoListBean> {
        return repository.getCartInfoList(commonOrderReq).flatMapBaseResp()
    }

    override fun exportOrder(orderId: Long): Observable<OrderExportInfo> {
        return repository.getOrderExportInfo(orderId).flatMapBaseResp()
    }

    /**
     * Returns the same OrderSaveRes type as submitOrder.
     */
    override fun receiveOrder(orderSaveBeanReq: OrderReceiveReq): Observable<OrderSaveRes> {
        return repository.receiveOrder(orderSaveBeanReq).flatMapBaseResp()
    }

    override fun getOrderGoods(orderId: Long): Observable<CartInfoBean> {
        return repository.getCartInfo(orderId).flatMapBaseResp()
    }

    //订单操作日志
    override fun getOrderOperationLog(orderId: Long): Observable<OrderOperationLogInfo> {
        return repository.getOrderOperationLog(orderId).flatMapBaseResp()
    }

    //获取订单关联电子单据
    override fun getElectronicDocuments(request: GetElectronicDocumentsReq): Observable<GetElectronicDocumentsResult> {
        return repository.getElectronicDocuments(request).flatMapBaseResp()
    }

}
