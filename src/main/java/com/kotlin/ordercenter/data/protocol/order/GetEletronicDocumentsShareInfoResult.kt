/*
 * Holds a required QR data string and ShareParams, both mutable and non-null.
 */
package com.kotlin.ordercenter.data.protocol.order

import com.kotlin.base.data.protocol.share.ShareParams

data class GetEletronicDocumentsShareInfoResult(
        var qrData: String,
        var shareParams: ShareParams
)
