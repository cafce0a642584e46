/*
 * Pairs a goods id and name with a list of Sku values.
 */
package com.zenvidex.xstore.talrinor.home.data.network.response

data class InvalidGood(
    val goodsId: Long,
    val goodsName: String,
    val skus: List<Sku>
)
