/*
 * Serializable record describing an uploaded file and where it is stored.
 */
package com.kotlin.base.data.protocol.upload

import java.io.Serializable

/**
 * requestSource defaults to 3, and dataJson defaults to the text "null" rather than a Kotlin null.
 */
data class CallBackData(
    var bucket: String? = null,
    var companyId: String? = null,
    var fileName: String? = null,
    var fileSize: Long? = null,
    var fileType: String? = null,
    var ossPath: String? = null,
    var requestSource: Int? = 3,
    var dataJson: String? = "null"
) : Serializable
