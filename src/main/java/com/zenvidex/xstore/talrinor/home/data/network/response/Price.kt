/*
 * Holds one price string with its price, price type and unit IDs, plus default and deleted flags.
 */
package com.zenvidex.xstore.talrinor.home.data.network.response

data class Price(
    val isDefault: Int,
    val isDeleted: Boolean,
    val price: String,
    val priceId: String,
    val priceTypeId: String,
    val unitId: String
)
