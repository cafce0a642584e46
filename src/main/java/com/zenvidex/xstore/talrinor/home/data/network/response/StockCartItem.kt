/*
 * Holds one stock cart line: the goods and its unit with a conversion factor, quantity and price
 * as numbers and as separate strings, custom fields, and a checked flag.
 */
package com.zenvidex.xstore.talrinor.home.data.network.response

/**
 * All fields are non-null, and nothing here keeps numberStr or priceStr in step with number or
 * price.
 */
data class StockCartItem (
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
