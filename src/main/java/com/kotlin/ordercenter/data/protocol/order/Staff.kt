package com.kotlin.ordercenter.data.protocol.order

/**
 * description ： 员工
 */
data class Staff(var staffId: Long?,// 员工ID
                 var staffName: String?)// 员 工 名 称
