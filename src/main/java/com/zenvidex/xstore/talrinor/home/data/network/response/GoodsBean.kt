/*
 * Holds one goods record from a network response, with stock, inventory, costs and timestamps kept
 * as strings, plus nested fields, prices and units; only goodsUnit and resource may be null.
 */
package com.zenvidex.xstore.talrinor.home.data.network.response

import androidx.annotation.Keep

@Keep
data class GoodsBean(
    val createdAt: String,
    val customNumber: String,
    val fields: List<Field>,
    val goodsId: String,
    val goodsName: String,
    val goodsNumber: String,
    val goodsUnit: List<GoodsUnit>?,
    val inventoryStr: String,
    val isMutiArr: Boolean,
    val minOrderAmount: Int,
    val onSale: Int,
    val price: List<Price>,
    val totalCostPrice: String,
    val purchasePrice: String,
    val resource: Resource?,
    val sortOrder: Int,
    val stock: String,
    val updatedAt: String
)
