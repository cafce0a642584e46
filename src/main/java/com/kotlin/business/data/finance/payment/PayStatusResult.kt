/*
 * Pairs a transaction id with its payment status code; either may be null.
 */
package com.kotlin.business.data.finance.payment

import java.io.Serializable

data class PayStatusResult(
    var transId: Long? = null,
    var payStatus: Int? = null//支付状态
):Serializable
