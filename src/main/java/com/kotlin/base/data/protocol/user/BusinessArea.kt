package com.kotlin.base.data.protocol.user

/**
 * Title:BusinessArea
 */
data class BusinessArea(val _dir_desc: String? = null,
                             val _distance: Int? = null,
                             val id: String? = null,
                             val location: Location,
                             val title: String? = null)
