package com.kotlin.ordercenter.data.protocol.order

import com.kotlin.goodscenter.data.protocol.GoodsCategory

/**
 * 获取订单分类返回参数
 */
data class GetOrderCategoryResult(val categories: List<GoodsCategory>?)
