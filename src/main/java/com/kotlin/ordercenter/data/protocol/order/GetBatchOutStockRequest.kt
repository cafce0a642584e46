package com.kotlin.ordercenter.data.protocol.order

/**
 * 批量出库列表查询
 */
data class GetBatchOutStockRequest(
        var orderType: Int
)
