/*
 * Pairs a SKU name with a quantity stored as a Double, so fractional amounts fit.
 */
package com.zenvidex.xstore.talrinor.home.data.network.response

data class SkuInfo(
    val num: Double,
    val skuName: String
)
