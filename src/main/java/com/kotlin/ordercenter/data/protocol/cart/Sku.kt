/*
 * Pairs a SKU id with its name; both may be null.
 */
package com.kotlin.ordercenter.data.protocol.cart

import java.io.Serializable

data class Sku(
        val skuId: Long? = null,
        val skuName: String? = null
) : Serializable
