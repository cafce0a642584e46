/*
 * Response holding a list of Month values and one Year summary; either may be null.
 */
package com.kotlin.marketing.data.protocol.client

data class TransactionResp(
    var months: List<Month>? = null,
    var year: Year? = null
)
