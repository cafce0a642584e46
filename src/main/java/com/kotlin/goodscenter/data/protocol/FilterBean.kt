package com.kotlin.goodscenter.data.protocol

/**
 *
 * @description 筛选数据结构
 */
data class  FilterBean(
    var categoryId:Long? = null,
    var tagIds:List<Long>? = null,
    var onSale:Int? = null,
    var inStock:Int? = null
)
