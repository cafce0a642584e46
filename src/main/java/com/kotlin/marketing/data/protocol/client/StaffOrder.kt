/*
 * Order summary whose counts and amounts are held as strings, not numbers.
 */
package com.kotlin.marketing.data.protocol.client

data class StaffOrder(
    var goodsQuantity: String? = null, //商品数
    var orderAmount: String? = null,   //订单金额
    var orderId: Long? = null,         //订单id
    var orderNumber: String? = null,   //订单编号
    var skuCount: String? = null       //SKU总量
)
