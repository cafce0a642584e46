/*
 * Describes one unit of a goods item, with its conversion number, default flag and deleted flag.
 */
package com.zenvidex.xstore.talrinor.home.data.network.response

import androidx.annotation.Keep

@Keep
data class GoodsUnit(
    val conversionNumber: Double,
    val isDefault: Int,
    val isDeleted: Boolean,
    val unitId: String,
    val unitName: String
)
