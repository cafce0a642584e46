/*
 * Event that carries a required OrderListReq, plus an optional from string.
 */
package com.kotlin.ordercenter.data.protocol.event

import com.kotlin.base.data.bus.BaseEvent
import com.kotlin.base.data.protocol.order.OrderListReq

class OrderFilterEvent(
        var orderListReq: OrderListReq,
        var from: String? = null,
) : BaseEvent()
