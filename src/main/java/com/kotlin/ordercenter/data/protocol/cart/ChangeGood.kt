/*
 * Serializable record of a changed goods item: its id, name and SKU list.
 */
package com.kotlin.ordercenter.data.protocol.cart

import java.io.Serializable

data class ChangeGood(
    val goodsId: Long? = null,
    val goodsName: String? = null,
    val skus: List<Sku>? = null
) : Serializable
