/*
 * Pairs a list of stock cart items with one Page value.
 */
package com.zenvidex.xstore.talrinor.home.data.network.response

data class StockCartItemsResult(
    val list: List<StockCartItem>,
    val page: Page
)
