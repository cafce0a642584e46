/*
 * Groups nation, province, city, district, street and street number as nullable strings, each
 * defaulting to null.
 */
package com.kotlin.base.data.protocol.user

data class AddressComponent(
    val city: String? = null,
    val district: String? = null,
    val nation: String? = null,
    val province: String? = null,
    val street: String? = null,
    val street_number: String? = null
)
