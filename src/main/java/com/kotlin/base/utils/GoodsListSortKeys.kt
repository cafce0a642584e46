package com.kotlin.base.utils

/**
 * 商品列表排序的key值
 */
object GoodsListSortKeys {
    /**
     * 商品排序字段
     */
    const val SORT_TYPE_KEY = "goodsListSortType"

    /**
     * 商品排序方式
     */
    const val SORT_ORDER_KEY = "goodsListSortOrder"
}
