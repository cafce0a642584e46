/*
 * Holds a goods name and its SKU list name, both optional.
 */
package com.kotlin.base.data.protocol.cart

data class InvalidGoodsTipBean(
    var goodsName: String? = null,
    var skuListName: String? = null
)
