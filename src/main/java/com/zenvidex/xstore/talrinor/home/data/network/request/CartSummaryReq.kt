package com.zenvidex.xstore.talrinor.home.data.network.request

/**
 * 购物车统计请求
 */
data class CartSummaryReq(
    var cartType: Int // 购物车类型（开单类型）
)
