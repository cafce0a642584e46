package com.kotlin.ordercenter.data.protocol.order

/**
 * 订单员工
 * @property staffs MutableList<Staff>?
 */
data class GetStaffsResult(
    var staffs: MutableList<Staff>?
)
