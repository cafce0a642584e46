/*
 * Serializable print output: content and title, a printTime flag defaulting to false, two QR
 * title/code pairs and companyLOGO.
 */
package com.kotlin.altaria.data.protocol.print

import java.io.Serializable

class PrintResult(
        var content: String?,
        var title: String?,
        var printTime: Boolean? = false,
        var qrcodeTitle: String?,
        var qrcode: String?,
        var qrcodeTitle2: String?,
        var qrcode2: String?,
        var companyLOGO: String?) : Serializable
