/*
 * Holds one titled piece of content inside an operation log entry.
 */
package com.kotlin.purchaseorder.data.protocol.order

import java.io.Serializable

data class OperationLogDetail(
        var content: String? = null,
        var title: String? = null
): Serializable
