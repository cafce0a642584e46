package com.zenvidex.xstore.talrinor.home.data.network.request

/**
 * 清空购物车请求
 */
data class ClearCartReq(
    var cartType: Int // 购物车类型（开单类型）
)
