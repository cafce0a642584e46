/*
 * Serializable request pairing a client id with a phone number, both null by default.
 */
package com.kotlin.marketing.data.protocol.client

import java.io.Serializable

data class PhoneLogSaveReq(
    var clientId: Long? = null,
    var phoneNumber: String? = null
) : Serializable
