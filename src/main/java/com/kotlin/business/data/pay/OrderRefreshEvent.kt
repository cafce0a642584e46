package com.kotlin.business.data.pay

import com.kotlin.base.data.bus.BaseEvent

/**
 * 订单刷新事件 (module_type tells which module's order lists reload)
 */
class OrderRefreshEvent : BaseEvent()
