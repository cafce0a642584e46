/*
 * Holds a latitude/longitude pair; both default to null, and it is Serializable.
 */
package com.kotlin.base.data.protocol.user

import java.io.Serializable

data class Location(
    val lat: Double? = null,
    val lng: Double? = null
): Serializable
