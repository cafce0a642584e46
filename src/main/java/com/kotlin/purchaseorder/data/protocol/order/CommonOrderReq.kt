package com.kotlin.purchaseorder.data.protocol.order

/* 入库需要的参数*/
data class CommonOrderReq(
    var orderId: Long? = null,
    var remark: String? = null,
    var receive: OrderReceive? = null,
    var warehouseId: Int? = null
)
