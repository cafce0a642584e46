/*
 * Pairs an order id with its order number, both nullable and defaulting to null.
 */
package com.kotlin.goodscenter.data.protocol

data class RelOrder(
        var orderId: Long? = null,
        var orderNumber: String? = null
)
