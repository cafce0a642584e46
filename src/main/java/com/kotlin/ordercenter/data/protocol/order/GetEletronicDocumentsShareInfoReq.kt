/*
 * Pairs a mutable order id with a non-null list of image strings.
 */
package com.kotlin.ordercenter.data.protocol.order

data class GetEletronicDocumentsShareInfoReq(
        var orderId: Long,
        var images: List<String>
)
