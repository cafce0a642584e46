package com.zenvidex.xstore.talrinor.home.data.network.request

/**
 * 单据加载进购物车请求
 */
data class LoadOrderToCartReq(
    var inventoryDocumentsId: Int // 单号ID
)
