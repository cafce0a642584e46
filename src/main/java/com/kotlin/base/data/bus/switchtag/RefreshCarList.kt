package com.kotlin.base.data.bus.switchtag

import com.kotlin.base.data.bus.BaseEvent
import com.kotlin.base.data.protocol.cart.CartInfo

/**
 * 购物车已变化，带最新的购物车信息
 */
class RefreshCarList(var cardInfo: CartInfo? = null) : BaseEvent()
