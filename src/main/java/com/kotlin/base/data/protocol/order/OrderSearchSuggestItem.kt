package com.kotlin.base.data.protocol.order

/**
 * 订单搜索建议条目
 */
data class OrderSearchSuggestItem(
    val name:String,
    //类型
    val type:Int = 0,
    //附加商品id
    val goodsId:Long? = null
)
