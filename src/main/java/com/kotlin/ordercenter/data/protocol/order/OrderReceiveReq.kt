package com.kotlin.ordercenter.data.protocol.order

/**
 * @ClassName: OrderReceiveReq ... 订单确认收款请求信息
 */
data class OrderReceiveReq(
    var balance: Double = 0.0,
    var orderId: Long? = null,
    var receive: OrderReceive? = null,
    var remark: String? = null,
    var channelType: String? = null,
    var scanPaymentCode: String? = null,
    var notCheckDealingTrans: String? = ""

)
