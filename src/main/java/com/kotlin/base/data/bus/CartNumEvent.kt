package com.kotlin.base.data.bus

/**
 * @file: CartNumEvent.kt
 * @description: 客户购物车数量更新
 */
data class CartNumEvent(var cartNum: String? = null) : BaseEvent()
