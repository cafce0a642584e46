/*
 * Wraps a list of StockCartItem entries as one response payload.
 */
package com.zenvidex.xstore.talrinor.home.data.network.response

data class CartItemsResult(
        val list: List<StockCartItem>
)
