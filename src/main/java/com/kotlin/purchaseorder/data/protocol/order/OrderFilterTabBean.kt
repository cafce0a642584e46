package com.kotlin.purchaseorder.data.protocol.order

import com.kotlin.base.data.protocol.order.OrderListReq

/**
 * 过滤的TabBean
 *
 */
class OrderFilterTabBean (
        //tab标题
        var title: String? = null,
        //列表请求接口参数
        var orderListReq: OrderListReq? = null,
        //选中
        var selected: Boolean = false,
        //taB ID
        var id: Int? = null
)
