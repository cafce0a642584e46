/*
 * Reports whether a payment succeeded, with a detail text; neither field may be null.
 */
package com.kotlin.purchaseorder.data.protocol.order

data class PayStatusRes(
    var detail: String,
    var success: Boolean
)
