/*
 * Holds one item line. Quantity and price are each stored both as a Double and as a separate
 * string, so both forms must be set together. It also holds a unit id, a unit name and a unit
 * conversion factor.
 */
package com.kotlin.goodscenter.ui.create.scan.stock.result

data class Item(
        val isChecked: Boolean,
        val itemId: String,
        val number: Double,
        val numberStr: String,
        val price: Double,
        val priceStr: String,
        val unitConversion: Double,
        val unitId: Long,
        val unitName: String
)
