/*
 * Pairs a nullable Double number with a nullable SKU ID.
 */
package com.zenvidex.xstore.talrinor.home.data.network.request

data class Number(
    val number: Double?,
    val skuId: Long?
)
