/*
 * Carries a single order id for a request; it defaults to null.
 */
package com.kotlin.base.data.protocol.share

data class CommonOrderReq(
    var orderId: Long? = null
)
