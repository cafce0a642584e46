package com.kotlin.ordercenter.data.protocol.order

/**
 * description ： 订单更新需要传递给服务器的字段 (关联用户Id associateUser、订单备注remark、员工Id	staffId)
 */
data class OrderUpdateReq(
     var orderId: Long? = null,//订单ID
     var associateUser: Long? = null,//关联用户
     var remark: String? = null,//订单备注
     var staffId: Long? = null//员工ID
)
