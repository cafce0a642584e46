/*
 * Serializable goods entry with its id, name and SKU list, all optional.
 */
package com.kotlin.purchaseorder.data.protocol.cart

data class ChangeGood(val goodsId: Long? = null, val goodsName: String? = null, val skus: List<Sku>? = null) : java.io.Serializable
