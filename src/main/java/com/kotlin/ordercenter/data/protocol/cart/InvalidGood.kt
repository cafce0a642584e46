/*
 * Serializable record of a good's id, name and Sku list, each optional and null by default.
 */
package com.kotlin.ordercenter.data.protocol.cart

import java.io.Serializable

data class InvalidGood(
    val goodsId: Long? = null,
    val goodsName: String? = null,
    val skus: List<Sku>? = null
) : Serializable
