/*
 * Serializable client record for orders, which can be sent between screens as a single object.
 */
package com.kotlin.base.data.protocol.order

import java.io.Serializable

/**
 * balance defaults to 0.00 but stays nullable; isTravelerClient looks only at businessId.
 */
data class Business(var concatId: Long? = null, var companyName: String? = null, var balance: Double? = 0.00,
var clientName: String? = null, var phoneNumber: String? =null, var address: String? =null, var businessId: Long? =null
):Serializable {
    /**
     * 当businessId =null,就是散客
     */
    fun isTravelerClient()= businessId==null
}
