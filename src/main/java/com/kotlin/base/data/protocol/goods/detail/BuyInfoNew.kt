/*
 * Read-only purchase record per item and unit, with number and price as strings.
 */
package com.kotlin.base.data.protocol.goods.detail

data class BuyInfoNew(
    val conversionNumber: Double,
    val itemId: String,
    val number: String,
    val price: String,
    val unitId: Long,
    val unitName: String
)
