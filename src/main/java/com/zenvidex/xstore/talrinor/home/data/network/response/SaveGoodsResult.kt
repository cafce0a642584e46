/*
 * Pairs a saved item, which may be null, with the cart summary.
 */
package com.zenvidex.xstore.talrinor.home.data.network.response

data class SaveGoodsResult(
    val item: Item?,
    val summary: CartSummaryResult
)
