/*
 * Request selecting a client and a year, with the year given as a string.
 */
package com.kotlin.marketing.data.protocol.client

data class TransactionReq(
    var clientId: Long? = null,
    var year: String? = null
)
