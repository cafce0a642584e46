package com.kotlin.goodscenter.data.protocol.event

import com.kotlin.base.data.bus.BaseEvent

/**
 * 加入购物车事件
 */
class AddCartEvent(var isMultSpc: Boolean = false, var goodsAmount: String? = null,
                   var goodsKind: String? = null, var optionCount: String? = null): BaseEvent()
