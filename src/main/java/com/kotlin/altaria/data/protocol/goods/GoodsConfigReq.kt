/*
 * Request pairing a switch key and boolean, defaulting to none and false.
 */
package com.kotlin.altaria.data.protocol.goods

data class GoodsConfigReq(
        val key: String? = GoodsConfigType.none.key,
        val value: Boolean? = false
)
