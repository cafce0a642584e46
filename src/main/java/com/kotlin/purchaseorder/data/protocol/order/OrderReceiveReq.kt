/*
 * Carries the payment request for an order, plus a copy that also duplicates its nested receive.
 */
package com.kotlin.purchaseorder.data.protocol.order

/**
 * 生成订单 收款附加的请求实体
 */
data class OrderReceiveReq(
        var balance: Double = 0.0,
        var orderId: Long? = null,
        var receive: OrderReceive? = null,
        var remark: String? = null
)

//类的深复制
fun OrderReceiveReq.copyDeep(): OrderReceiveReq {
    val orderCreateReq = OrderReceiveReq()
    orderCreateReq.balance = this.balance
    orderCreateReq.orderId = this.orderId
    /**
     * A null receive stays null; otherwise the copy gets its own OrderReceive, so the two requests
     * never share one.
     */
    orderCreateReq.receive = this.receive?.copyDeep()
    orderCreateReq.remark = this.remark
    return orderCreateReq
}
