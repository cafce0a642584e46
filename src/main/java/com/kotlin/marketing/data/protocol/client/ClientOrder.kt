/*
 * Nullable order summary: quantity, amount and SKU count are strings, orderId is a Long.
 */
package com.kotlin.marketing.data.protocol.client

data class ClientOrder(
        var goodsQuantity: String? = null,
        var orderAmount: String? = null,
        var orderId: Long? = null,
        var orderNumber: String? = null,
        var skuCount: String? = null
)
