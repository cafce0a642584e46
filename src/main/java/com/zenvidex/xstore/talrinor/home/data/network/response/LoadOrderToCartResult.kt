/*
 * Carries four independent flags, and data class equality compares all of them.
 */
package com.zenvidex.xstore.talrinor.home.data.network.response

data class LoadOrderToCartResult(
    val goodsChanged: Boolean,
    val goodsDeleted: Boolean,
    val goodsUnSale: Boolean,
    val skuUnSale: Boolean
)
