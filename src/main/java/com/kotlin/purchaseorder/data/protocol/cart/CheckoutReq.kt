package com.kotlin.purchaseorder.data.protocol.cart

import com.kotlin.base.common.BaseConstant

/**
 * 结算请求实体类
 * 用于提交订单结算请求
 */
class CheckoutReq (
    var orderId: Long? = null, // 订单ID
    var device: Int = 1, // 设备类型，默认为1
    var orderType: String? = BaseConstant.orderType // 订单类型，默认取常量配置
)
