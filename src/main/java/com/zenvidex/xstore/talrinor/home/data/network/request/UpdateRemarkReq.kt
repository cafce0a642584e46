package com.zenvidex.xstore.talrinor.home.data.network.request

/**
 * 修改备注请求
 */
data class UpdateRemarkReq(
    val inventoryDocumentsId: Int, // 单号ID
    val remark: String // 备注
)
