/*
 * Wraps an order's list of operation log entries in one serializable object.
 */
package com.kotlin.purchaseorder.data.protocol.order

import java.io.Serializable

data class OrderOperationLogInfo (
        var logs: List<OrderOperationLog>? = null
): Serializable
