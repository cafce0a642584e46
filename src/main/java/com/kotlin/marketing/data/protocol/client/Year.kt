/*
 * Totals for a date, with the amount and order count kept as strings.
 */
package com.kotlin.marketing.data.protocol.client

data class Year(
    var date: String? = null,
    var orderAmount: String? = null, //总的成交总额
    var orderQuantity: String? = null //总的订单数
)
