/*
 * Serializable holder of identity fields, each a nullable String defaulting to null; isFake is
 * text, not a Boolean.
 */
package com.kotlin.business.data.verified

import java.io.Serializable

data class FaceOcrResponse(
    var name: String? = null,
    var num: String? = null,
    var address: String? = null,
    var nationality: String? = null,
    var sex: String? = null,
    var birth: String? = null,
    var isFake: String? = null,
    var startDate: String? = null,
    var endDate: String? = null,
    var issue: String? = null
) : Serializable
