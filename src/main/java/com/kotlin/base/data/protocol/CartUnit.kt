/*
 * Serializable unit of measure holding a conversion number, an id and a display name.
 */
package com.kotlin.base.data.protocol

import java.io.Serializable

data class CartUnit(
    var conversionNumber: Double? = null,
    var unitId: Long? = null,
    var unitName: String? = null
) : Serializable
