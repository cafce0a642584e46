/*
 * Declares the order lifecycle calls (listing, detail, goods, logs, receiving, submitting,
 * updating, copying, warehouse switching, export and document printing) as an interface where
 * every method returns an RxJava Observable. Its companion object holds relative endpoint paths.
 * Most of them extend a shared order-service prefix, while export and electronic documents live
 * under other service prefixes. Lookups take a Long order id and write calls take typed request
 * objects. Two methods accept the path itself, so the caller decides which endpoint they reach.
 */
package com.kotlin.ordercenter.service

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

import io.reactivex.rxjava3.core.Observable

interface OrderService {
    companion object {
        /**
         * Same text as the CartService prefix but an independent constant, so changing one leaves
         * the other untouched.
         */
        const val BASE_URL = "web/order-srv/"
        const val SUBMIT = BASE_URL + "v1/Order/Submit"// 提交订单
        const val LIST = BASE_URL + "v1/Order/List"// 订单列表
        /**
         * A second list path beside LIST; because getOrderList takes its url as an argument, the
         * same request type can be sent to either.
         */
        const val AGGREGATION_LIST = BASE_URL + "v1/Order/AggregationList"// 订单汇总行
        const val DETAIL = BASE_URL + "v1/Order/Detail"// 订单详情
        const val ORDER_GOODS = BASE_URL + "v1/Order/OrderGoods"// 订单商品
        const val UPDATE = BASE_URL + "v1/Order/Update"// 更新订单
        /**
         * Edit, confirm, copy, return and switch-warehouse use version two, while the other
         * order-service paths stay on version one; keep that mix in mind when adding or renaming
         * paths.
         */
        const val EDIT = BASE_URL + "v2/Order/Edit"// 编辑
        const val CANCEL = BASE_URL + "v1/Order/Cancel"// 撤销
        const val CONFIRM = BASE_URL + "v2/Order/Confirm"// 确认订单
        const val FINISH = BASE_URL + "v1/Order/Finish"// 完成订单
        const val DO_STOCK = BASE_URL + "v1/Order/DoStock"// 配货
        const val COPY = BASE_URL + "v2/Order/Copy"// 复制反单
        const val RETURN = BASE_URL + "v2/Order/Return"// 退货
        const val RECEIVE = BASE_URL + "v1/Order/Receive"// 接单
        const val QR_CODE = BASE_URL + "v1/Order/OrderQRCode"// 二维码
        const val OPERATION_LOG = BASE_URL + "v1/Order/OrderOperationLog"// 操作日志
        /**
         * Does not use BASE_URL; export goes through a separate import-export service prefix with
         * a v0 segment.
         */
        const val EXPORT = "web/imexport-srv/v0/export/order"//订单导出
        const val SWITCH_WAREHOUSE = BASE_URL + "v2/Order/SwitchWarehouse"// 切换仓库
        /**
         * Also outside BASE_URL, pointing at the print service with a v0 segment.
         */
        const val ELECTRONIC_DOCUMENTS = "web/print-srv/v0/image/electronicDocuments"//打印电子单据
    }

    /**
     * 获取订单列表
     *
     * @return Observable<OrderListInfo>
     */
    fun getOrderList(url: String, orderListReq: OrderListReq): Observable<OrderListInfo>

    /**
     * 获取订单操作日志
     * @return Observable<OrderOperationLogInfo>
     */
    fun getOrderOperationLog(orderId: Long): Observable<OrderOperationLogInfo>

    /**
     * 打印电子单据
     */
    fun getElectronicDocuments(request: GetElectronicDocumentsReq): Observable<GetElectronicDocumentsResult>

    /**
     * 获取订单商品信息
     * @return Observable<CartInfoBean>
     */
    fun getOrderGoods(orderId: Long): Observable<CartInfoBean>

    /**
     * 获取订单详情
     * @return Observable<OrderBean>
     */
    fun getOrderDetail(orderId: Long): Observable<OrderBean>

    /**
     * 订单导出
     */
    fun exportOrder(orderId: Long): Observable<OrderExportInfo>

    /**
     * 接单
     */
    fun receiveOrder(orderSaveBeanReq: OrderReceiveReq): Observable<OrderSaveRes>

    /**
     * 更新订单
     */
    fun updateOrder(orderUpdateReq: OrderUpdateReq): Observable<CommonOrderResp>

    /**
     * 切换仓库
     */
    fun switchWarehouse(commonOrderReq: CommonOrderReq): Observable<CommonOrderResp>

    /**
     * 下单
     */
    fun submitOrder(orderSaveBeanReq: OrderSaveBeanReq): Observable<OrderSaveRes>

    /**
     * 复制反单
     */
    fun copyOrder(commonOrderReq: CommonOrderReq): Observable<CartInfoListBean>

    /**
     * 按传入的地址处理订单
     */
    fun confirmOrder(url: String, commonOrderReq: CommonOrderReq): Observable<CommonOrderResp>
}
