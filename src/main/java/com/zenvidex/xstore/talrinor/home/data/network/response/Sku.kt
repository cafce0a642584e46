/*
 * Pairs a SKU's numeric id with its name.
 */
package com.zenvidex.xstore.talrinor.home.data.network.response

data class Sku(
    val skuId: Long,
    val skuName: String
)
