/*
 * Wraps a single nullable Long task_id, with equality and copy from the data class.
 */
package com.kotlin.altaria.data.protocol.print

data class ExportOrderDetailResult(
        var task_id: Long?
)
