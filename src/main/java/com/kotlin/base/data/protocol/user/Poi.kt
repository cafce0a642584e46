/*
 * Describes one point of interest and is Serializable, like its Location; its _distance is a
 * Double, while LandmarkL2 stores it as a String.
 */
package com.kotlin.base.data.protocol.user

import java.io.Serializable

data class Poi(
    val _dir_desc: String? = null,
    val _distance: Double? = null,
    val ad_info: AdInfoX? = null,
    val address: String? = null,
    val category: String? = null,
    val id: String? = null,
    val location: Location? = null,
    val title: String? = null
): Serializable
