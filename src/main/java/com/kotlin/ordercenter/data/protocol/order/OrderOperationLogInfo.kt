package com.kotlin.ordercenter.data.protocol.order

import java.io.Serializable

/**
 * @ClassName: OrderOperationLogInfo
 */
data class OrderOperationLogInfo(
    var logs: MutableList<OrderOperationLog>? = null
) : Serializable
