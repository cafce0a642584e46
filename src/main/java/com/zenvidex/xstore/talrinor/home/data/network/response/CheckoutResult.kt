package com.zenvidex.xstore.talrinor.home.data.network.response

/**
 * 结算响应 - 数据体
 */
data class CheckoutResult(
    val changeGoods: List<ChangeGood>, // 已变更商品
    val invalidGoods: List<InvalidGood>, // 失效商品
    val list: List<StockCartItem>,
    val summary: CartSummaryResult,
    val thumbs: List<String>
)
