/*
 * Three nested holders: the info holds groups, and each group holds unit logs with a name, a
 * conversion number and a default flag.
 */
package com.kotlin.base.data.protocol.goods

/**
 * 最近使用单位: 每组是一个商品用过的一套单位, 第一个是主单位
 */
data class GoodsUnitGroupInfo(var list: MutableList<GoodsUnitGroup>? = null)

data class GoodsUnitGroup(val units: List<GoodsUnitLog>? = null)

data class GoodsUnitLog(
    var unitName: String? = null,
    var conversionNumber: Double? = null,
    var default: Boolean? = null
)
