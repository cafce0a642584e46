package com.kotlin.base.data.bus

/**
 * 购物车列表页状态（true：已加载更多/离开顶部）
 */
class CartListPage(var status: Boolean = false) : BaseEvent()
