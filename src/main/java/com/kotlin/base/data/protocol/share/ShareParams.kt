/*
 * Groups four nullable share fields that default to null, and is Java Serializable.
 */
package com.kotlin.base.data.protocol.share

import java.io.Serializable

data class ShareParams(
    var miniprogramType: Int? = null,
    var path: String? = null,
    var userName: String? = null,
    var webpageUrl: String? = null,
) : Serializable
