package com.zenvidex.xstore.talrinor.home.data.network.request

/**
 * Both fields have defaults, so an unpopulated request holds cart type 0 and an empty ID list.
 */
class DeleteCartItemsReq {

    // 购物车类型
    var cartType: Int = 0

    // 要移除的条目 ID 列表
    var itemIds: List<String> = arrayListOf()
}
