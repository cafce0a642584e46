package com.kotlin.ordercenter.data.protocol.order

/**
 * 电子单据请求
 * @param orderId Long
 * @param type Int
 */
data class GetElectronicDocumentsReq(
        var orderId: Long,
        var type: Int
)
