/*
 * Holds one SKU's quantity both as a Double and as a String.
 */
package com.kotlin.goodscenter.ui.create.scan.stock

data class Number(
        val number: Double,
        val numberStr: String,
        val orderGoodsId: Int,
        val skuId: Long,
        val skuName: String
)
