/*
 * Serializable data holder of nullable strings, all defaulting to null, describing a goods image.
 */
package com.kotlin.base.data.protocol.upload

import java.io.Serializable

data class DataJson(
        var good_id: String? = null,
        var image_info_height: String? = null,
        var image_info_width: String? = null,
        var mime_type: String? = null,
        var image_info_format: String? = null
) : Serializable
