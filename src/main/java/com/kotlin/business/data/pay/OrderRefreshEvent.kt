package com.kotlin.business.data.pay

import com.kotlin.base.data.bus.BaseEvent

/**
 * 订单有变化（开单、收款等），订单和商品列表收到后刷新；module_type 为发出时的模块
 */
class OrderRefreshEvent : BaseEvent()
