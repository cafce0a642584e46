/*
 * Pairs QR data with share parameters and an isShare flag.
 */
package com.kotlin.base.data.protocol.share

import java.io.Serializable

data class OrderShareQrResp(
    var qrData: String? = null,
    var shareParams: ShareParams? = null,
) : Serializable {
    /**
     * Declared outside the constructor, so equals and copy ignore it.
     */
    var isShare : Boolean = false
}
