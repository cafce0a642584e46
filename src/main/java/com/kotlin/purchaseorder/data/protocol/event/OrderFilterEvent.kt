package com.kotlin.purchaseorder.data.protocol.event

import com.kotlin.base.data.bus.BaseEvent
import com.kotlin.base.data.protocol.order.OrderListReq

/**
 *功能：筛选事件
 */
class OrderFilterEvent(var orderListReq: OrderListReq, var from: String? = null) : BaseEvent()
