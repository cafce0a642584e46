package com.zenvidex.xstore.talrinor.home.data.network.request

import java.util.ArrayList

/**
 * 购物车搜索请求
 */
data class StockCartSearchReq(
    var cartType: Int = 0,
    var goodsIds: ArrayList<String> = ArrayList() // 商品ID列表
)
