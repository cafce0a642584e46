package com.kotlin.ordercenter.data.protocol.order

/**
 * 订单保存 返回信息
 */
data class OrderSaveRes(var orderId: Long? = null, var payStatus: PayStatusRes? = null,
                                       var realPayStatus: String? = null, var orderNumber: String? = null,var payAmount: Long? = null,var transId: Long? = null)
