/*
 * Request body for changing an order's delivery address; every field is nullable and defaults to
 * null.
 */
package com.kotlin.ordercenter.data.protocol.order

data class UpdateAddressRequest(
        var orderId: Long? = null,
        var address: String? = null,
        var addressId: Long? = null,
        var areaCode: Int? = null,
        var lat: Double? = null,
        var lng: Double? = null,
        var mobile : String? = null,
        var name: String? = null
)
