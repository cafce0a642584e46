/*
 * Serializable subset of place fields (adcode, city, district, province), all nullable and
 * defaulting to null.
 */
package com.kotlin.base.data.protocol.user

import java.io.Serializable

data class AdInfoX(
    val adcode: String? = null,
    val city: String? = null,
    val district: String? = null,
    val province: String? = null
) : Serializable
