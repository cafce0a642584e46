package com.kotlin.marketing.data.protocol.client

/**
 * 代下单-车型推荐点击记录-折线
 */
data class Month(
    // 时间
    var date: String? = null,
    // 订单金额
    var orderAmount: String? = null,
    // 订单数量
    var orderQuantity: String? = null
) {
    // 百分比
    var precent: Double? = null
}
