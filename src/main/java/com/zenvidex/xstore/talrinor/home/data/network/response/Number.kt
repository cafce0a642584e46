/*
 * Ties a quantity, held as Double and String, to a sku and an order goods id.
 */
package com.zenvidex.xstore.talrinor.home.data.network.response

data class Number(
    val number: Double,
    val numberStr: String,
    val orderGoodsId: Int,
    val skuId: Long,
    val skuName: String
)
