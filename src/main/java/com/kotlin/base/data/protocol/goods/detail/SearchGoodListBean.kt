/*
 * Holds a search result: a count plus a nullable goods list.
 */
package com.kotlin.base.data.protocol.goods.detail

data class SearchGoodListBean(
    val count: Int,
    var goods: List<GoodsDetailBean>?
)
