/*
 * Same fields and types as Street, each nullable and null when not supplied.
 */
package com.kotlin.base.data.protocol.user

data class StreetNumber(
    val _dir_desc: String? = null,
    val _distance: Double? = null,
    val id: String? = null,
    val location: Location? = null,
    val title: String? = null
)
