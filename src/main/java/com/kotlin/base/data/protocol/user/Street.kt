/*
 * Immutable street record whose fields are all nullable, defaulting to null when absent.
 */
package com.kotlin.base.data.protocol.user

data class Street(
    val _dir_desc: String? = null,
    val _distance: Double? = null,
    val id: String? = null,
    val location: Location? = null,
    val title: String? = null
)
