/*
 * Like Street, except that _distance is a String rather than a Double.
 */
package com.kotlin.base.data.protocol.user

data class Town(
    val _dir_desc: String? = null,
    val _distance: String? = null,
    val id: String? = null,
    val location: Location? = null,
    val title: String? = null
)
