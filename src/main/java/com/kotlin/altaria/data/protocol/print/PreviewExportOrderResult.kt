/*
 * Holds a non-null task_id, unlike ExportOrderDetailResult, where task_id may be null.
 */
package com.kotlin.altaria.data.protocol.print

data class PreviewExportOrderResult(
    var task_id: Long
)
