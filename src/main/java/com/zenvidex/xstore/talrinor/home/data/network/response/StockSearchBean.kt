package com.zenvidex.xstore.talrinor.home.data.network.response

/**
 * Holds a count, a goods list that may be null, and cost and stock totals both as floats and as
 * strings.
 */
data class StockSearchBean(
    val count: Int,
    val goods: List<GoodsBean>?,
    val totalCostPrice: Float,
    val totalStockNum: Float,
    val totalStockNumStr: String,
    val totalCostPriceStr: String,
)
