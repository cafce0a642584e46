/*
 * Holds a checked flag, an item id, number and price each as Double plus String, and unit data.
 */
package com.zenvidex.xstore.talrinor.home.data.network.response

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
