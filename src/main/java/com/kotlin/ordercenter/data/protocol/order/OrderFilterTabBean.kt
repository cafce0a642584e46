/*
 * Describes one order filter tab, pairing a display title with its list request.
 */
package com.kotlin.ordercenter.data.protocol.order

import com.kotlin.base.data.protocol.order.OrderListReq

class OrderFilterTabBean(
    var title: String? = null,
    var orderListReq: OrderListReq? = null,
    var selected: Boolean = false,
    var id: Int? = null
)
