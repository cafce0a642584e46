package com.kotlin.base.data.protocol.user

/**
 * Title:Crossroad
 */
data class Crossroad(val _dir_desc: String? = null,
                          val _distance: Double? = null,
                          val id: String? = null,
                          val location: Location? = null,
                          val title: String? = null)
