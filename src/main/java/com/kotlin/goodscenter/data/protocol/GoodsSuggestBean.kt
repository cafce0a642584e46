/*
 * Pair of optional goods id and name, both null by default.
 */
package com.kotlin.goodscenter.data.protocol

data class GoodsSuggestBean(
    var goodsId: Long? = null,
    var goodsName: String? = null
)
