package com.zenvidex.xstore.talrinor.home.data.network.request

/**
 * Every filter defaults to null, so any criterion left unset stays null.
 */
data class FilterBean(
    var categoryId: Long? = null, //商品分类ID
    var tagIds: List<Long>? = null, //标签 ID 列表
    var onSale: Int? = null, //是否在售
    var inStock: Int? = null //是否有库存
)
