/*
 * Carries the result of saving an order: its id and an optional payment status.
 */
package com.kotlin.purchaseorder.data.protocol.order

data class OrderSaveRes(
    var orderId: Long? = null,
    var payStatus: PayStatusRes? = null
)
