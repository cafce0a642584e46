/*
 * Groups address details with a list of nearby Poi entries; every field is nullable, and poi_count
 * is stored separately rather than computed from pois.
 */
package com.kotlin.base.data.protocol.user

data class Result(
    val ad_info: AdInfo? = null,
    val address: String? = null,
    val address_component: AddressComponent? = null,
    val address_reference: AddressReference? = null,
    val formatted_addresses: FormattedAddresses? = null,
    val location: Location? = null,
    val poi_count: Int? = null,
    val pois: List<Poi>? = null
)
