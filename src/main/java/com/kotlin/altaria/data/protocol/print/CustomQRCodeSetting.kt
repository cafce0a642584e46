/*
 * Serializable QR code entry with a required title and URL and a nullable type and data.
 */
package com.kotlin.altaria.data.protocol.print

import java.io.Serializable

data class CustomQRCodeSetting(
    var title: String,
    var url: String,
    var qrType: Int?,
    var data: String?
):Serializable
