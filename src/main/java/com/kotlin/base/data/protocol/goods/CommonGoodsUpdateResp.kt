/*
 * Holds a read-only flag that defaults to false and an optional SKU id.
 */
package com.kotlin.base.data.protocol.goods

data class CommonGoodsUpdateResp(
    val able: Boolean = false,
    var skuId: Long? = null
)
