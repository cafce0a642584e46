/*
 * Holds a payment amount and ledger id, plus a field-by-field copy.
 */
package com.kotlin.purchaseorder.data.protocol.order

/**
 * 收款附加实体
 */
class OrderReceive(
        @Volatile var amount: Double? = 0.0,
        var ledgerId: Long? = null
)

//类的深复制
fun OrderReceive.copyDeep(): OrderReceive {
    /**
     * The copy is a new instance, so later edits to it leave the source untouched.
     */
    val orderReceive = OrderReceive()
    orderReceive.amount = this.amount
    orderReceive.ledgerId = this.ledgerId
    return orderReceive
}
