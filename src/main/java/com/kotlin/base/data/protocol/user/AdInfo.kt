/*
 * Holds a place's administrative names and codes; every field defaults to null except location,
 * which callers must always supply.
 */
package com.kotlin.base.data.protocol.user

data class AdInfo(
    val adcode: String? = null,
    val city: String? = null,
    val city_code: String? = null,
    val district: String? = null,
    val location: Location,
    val name: String? = null,
    val nation: String? = null,
    val nation_code: String? = null,
    val province: String? = null
)
