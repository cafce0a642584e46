package com.kotlin.base.data.bus

/**
 * @file: StockCartNumEvent.kt
 * @description: 库存查询购物车数量更新
 */
data class StockCartNumEvent(var cartNum: String? = null) : BaseEvent()
