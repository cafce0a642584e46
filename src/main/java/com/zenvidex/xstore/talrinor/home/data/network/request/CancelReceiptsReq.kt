package com.zenvidex.xstore.talrinor.home.data.network.request

/**
 * 取消单据请求
 */
data class CancelReceiptsReq(
    val inventoryDocumentsId: Int // 单号ID
)
