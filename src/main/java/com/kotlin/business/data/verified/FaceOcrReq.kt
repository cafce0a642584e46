/*
 * Serializable request that carries one nullable image string.
 */
package com.kotlin.business.data.verified

import java.io.Serializable

data class FaceOcrReq(
    var image: String? = null
) : Serializable
