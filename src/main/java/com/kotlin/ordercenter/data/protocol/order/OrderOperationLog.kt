package com.kotlin.ordercenter.data.protocol.order

import java.io.Serializable

/**
 * @ClassName: OrderOperationLog ... 操作记录
 */
data class OrderOperationLog(
    var details: MutableList<OperationLogDetail>? = null,
    var doWhat: String? = null,
    var `when`: String? = null,
    var who: String? = null
) : Serializable
