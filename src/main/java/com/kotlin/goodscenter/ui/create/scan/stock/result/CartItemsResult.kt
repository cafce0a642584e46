/*
 * Wraps a list of StockCartItem values as a single result object.
 */
package com.kotlin.goodscenter.ui.create.scan.stock.result

data class CartItemsResult(
    val list: List<StockCartItem>
)
