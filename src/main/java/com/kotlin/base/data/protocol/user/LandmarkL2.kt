package com.kotlin.base.data.protocol.user

/**
 * 附近地标 L2
 */
data class LandmarkL2(
    val _dir_desc: String? = null,
    val _distance: String? = null,
    val id: String? = null,
    val location: Location? = null,
    val title: String? = null
)
