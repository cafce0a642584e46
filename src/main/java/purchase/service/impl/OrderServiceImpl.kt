/*
 * Implements PurchaseOrderService as a pass-through over an injected OrderRepository: each method
 * forwards its arguments to one repository call and returns that Observable after
 * applySchedulers(). It spans order lists, detail, goods, operation logs, electronic documents,
 * receiving, updating, warehouse switching, saving and finishing. Only the repository is held, so
 * calls need no order once injection has set it.
 */
package purchase.service.impl

import com.kotlin.base.data.protocol.order.OrderBean
import com.kotlin.base.data.protocol.order.OrderListInfo
import com.kotlin.base.data.protocol.order.OrderListReq
import com.kotlin.base.ext.applySchedulers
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
import com.kotlin.purchaseorder.data.respository.OrderRepository
import com.kotlin.purchaseorder.service.PurchaseOrderService

import io.reactivex.rxjava3.core.Observable

import javax.inject.Inject

class OrderServiceImpl @Inject constructor() : PurchaseOrderService {

    /**
     * Field-injected after construction; until then any call throws
     * UninitializedPropertyAccessException.
     */
    @Inject
    lateinit var repository: OrderRepository

    /**
     * The url comes from the caller and is forwarded alongside the request, as in finish.
     */
    override fun orderList(url: String, orderListReq: OrderListReq): Observable<OrderListInfo> =
        repository.fetchOrderList(url, orderListReq).applySchedulers()

    override fun orderOperationLog(orderId: Long): Observable<OrderOperationLogInfo> =
        repository.fetchOperationLog(orderId).applySchedulers()

    override fun electronicDocuments(request: GetElectronicDocumentsReq): Observable<GetElectronicDocumentsResult> =
        repository.fetchElectronicDocuments(request).applySchedulers()

    /**
     * Looks up goods by order id and yields a single CartInfoBean; orderGoodsList instead takes a
     * CommonOrderReq and yields a CartInfoListBean.
     */
    override fun orderGoods(orderId: Long): Observable<CartInfoBean> =
        repository.fetchOrderCartInfo(orderId).applySchedulers()

    override fun orderDetail(orderId: Long): Observable<OrderBean> =
        repository.fetchOrder(orderId).applySchedulers()

    /**
     * Sends an OrderReceiveReq to receiveOrder and, like submit, emits an OrderSaveRes.
     */
    override fun receive(orderSaveBeanReq: OrderReceiveReq): Observable<OrderSaveRes> =
        repository.receiveOrder(orderSaveBeanReq).applySchedulers()

    override fun update(orderUpdateReq: OrderUpdateReq): Observable<CommonOrderResp> =
        repository.updateOrder(orderUpdateReq).applySchedulers()

    override fun orderGoodsList(commonOrderReq: CommonOrderReq): Observable<CartInfoListBean> =
        repository.fetchCartInfoListForOrder(commonOrderReq).applySchedulers()

    override fun switchWarehouse(commonOrderReq: CommonOrderReq): Observable<CommonOrderResp> =
        repository.switchWarehouse(commonOrderReq).applySchedulers()

    override fun submit(orderSaveBeanReq: OrderSaveBeanReq): Observable<OrderSaveRes> =
        repository.saveOrder(orderSaveBeanReq).applySchedulers()

    /**
     * Goes to submitCommonOrderByUrl with a caller-given url and emits the same CommonOrderResp
     * type as update and switchWarehouse.
     */
    override fun finish(url: String, commonOrderReq: CommonOrderReq): Observable<CommonOrderResp> =
        repository.submitCommonOrderByUrl(url, commonOrderReq).applySchedulers()
}
