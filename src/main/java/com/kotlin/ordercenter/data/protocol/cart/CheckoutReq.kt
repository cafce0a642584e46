package com.kotlin.ordercenter.data.protocol.cart

import com.kotlin.base.common.BaseConstant

/**
 * 下单
 */
class CheckoutReq(
    var orderId: Long? = null,
    var device: Int = 1,
    var orderType: String? = BaseConstant.orderType
)
