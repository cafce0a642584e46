/*
 * Immutable goods totals: amount and quantity each come as a Double and a String.
 */
package com.kotlin.goodscenter.ui.create.scan.stock.result

data class Summary(
    val goodsAmount: Double,
    val goodsAmountStr: String,
    val goodsKind: Int,
    val goodsNumber: Double,
    val goodsNumberStr: String
)
