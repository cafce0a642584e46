package com.kotlin.base.data.bus.switchtag

import com.kotlin.base.data.bus.BaseEvent

/**
 * 价格类型已修改，需要重新加载
 */
class RefreshPriceTypeList : BaseEvent()
