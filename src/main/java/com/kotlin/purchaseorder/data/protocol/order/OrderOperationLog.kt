/*
 * Records one operation log entry: who did what, when, and its detail lines.
 */
package com.kotlin.purchaseorder.data.protocol.order

import java.io.Serializable

data class OrderOperationLog (
        var details: List<OperationLogDetail>? = null,
        var doWhat: String? = null,
        var `when`: String? = null,
        var who: String? = null
): Serializable
