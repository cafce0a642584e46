package com.kotlin.base.data.bus.switchtag

import com.kotlin.base.data.bus.BaseEvent

/**
 * 已选价格类型（id、名称）
 */
class ChoosePriceType(var id: String? = null, var name: String? = null) : BaseEvent()
