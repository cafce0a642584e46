/*
 * Data record of title, id, Location and two underscore-named strings, all nullable and null by
 * default.
 */
package com.kotlin.base.data.protocol.user

data class FamousArea(
    val _dir_desc: String? = null,
    val _distance: String? = null,
    val id: String? = null,
    val location: Location? = null,
    val title: String? = null
)
