package com.kotlin.ordercenter.data.protocol.order

/**
 * 单据请求的通用参数
 */
data class CommonOrderReq(var orderId:Long? = null,
                          var remark :String? = null,
                          var receive: OrderReceive? = null,
                          var warehouseId: Int?=null)
