/*
 * Pairs QR data with share parameters and is Java Serializable.
 */
package com.kotlin.base.data.protocol.share

import java.io.Serializable

data class CompanyShareQrResp(
    var qrData: String? = null,
    var shareParams: ShareParams? = null,
) : Serializable
