package com.kotlin.elritor.data.protocol.response

//订单明细导出申请返回
data class ExportOrderReconciliationResult(
        var taskId: Long
)
