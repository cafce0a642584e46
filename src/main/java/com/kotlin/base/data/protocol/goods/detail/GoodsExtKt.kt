/*
 * Adds copyDeep, returning a new GoodsExt holding both of the source's values.
 */
@file:JvmName("GoodsExtKt")

package com.kotlin.base.data.protocol.goods.detail

/**
 * desc : 深拷贝
 */

fun GoodsExt.copyDeep(): GoodsExt {
    val copyData = GoodsExt().apply {
        availableNumber = this@copyDeep.availableNumber
        purchasePrice = this@copyDeep.purchasePrice
    }
    return copyData
}
