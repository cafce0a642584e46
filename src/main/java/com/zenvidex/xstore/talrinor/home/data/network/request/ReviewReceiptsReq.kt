package com.zenvidex.xstore.talrinor.home.data.network.request

/**
 * 审核单据请求
 */
data class ReviewReceiptsReq(
    val inventoryDocumentsId: Int // 单号ID
)
