package com.kotlin.ordercenter.data.protocol.order

/**
 * @ClassName: OrderReceive 收款信息
 */
class OrderReceive(
    @Volatile
    var amount: Double? = 0.0,
    var ledgerId: Long? = null
)
