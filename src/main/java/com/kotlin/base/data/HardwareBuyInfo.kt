/*
 * Serializable record of a hardware product's bought and remaining counts; every field is
 * nullable.
 */
package com.kotlin.base.data

import java.io.Serializable

data class HardwareBuyInfo(
    var type: Int? = null,
    var buyed: Int? = null,
    var remain: Int? = null,
    var productName: String? = null,
    var productId: Long? = null
) : Serializable
