package com.kotlin.base.data

import com.kotlin.base.data.bus.BaseEvent

/**
 * 商品已删除：列表移除 goodsId == id 的一项
 */
class DeleteEvent(var id: Long? = null) : BaseEvent()
