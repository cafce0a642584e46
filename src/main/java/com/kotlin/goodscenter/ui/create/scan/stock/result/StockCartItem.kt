/*
 * Holds one immutable scanned-stock cart line with goods identifiers, flags, unit data and Number
 * entries. Quantity and price each appear as a Double and a String, and data-class equality and
 * copy cover every field.
 */
package com.kotlin.goodscenter.ui.create.scan.stock.result

import com.kotlin.goodscenter.ui.create.scan.stock.Number

data class StockCartItem(
    val customFields: List<CustomField>,
    val customNumber: String,
    val goodsId: Long,
    val goodsName: String,
    val goodsStatus: Int,
    val isChecked: Boolean,
    val isMulti: Boolean,
    val itemId: String,
    val number: Double,
    val numberStr: String,
    val numbers: List<Number>,
    val price: Double,
    val priceStr: String,
    val priceTypeId: Long,
    val remark: String,
    val thumb: String,
    val unitConversion: Double,
    val unitId: Long,
    val unitName: String,
    val version: Int
)
