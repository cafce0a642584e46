package com.kotlin.base.data.bus.switchtag

/**
 * 库存显示开关已变化
 */
class StockChange(var isShow: Boolean = false)
