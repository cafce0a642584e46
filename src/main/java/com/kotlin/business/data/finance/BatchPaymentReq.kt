/*
 * Serializable, mutable holder of batch payment fields, where debitId carries several string ids.
 */
package com.kotlin.business.data.finance

import com.kotlin.base.data.utils.BooleanStringType
import java.io.Serializable

/**
 * useBalance defaults to reqNumber of BooleanStringType.NONE through a safe call; every other
 * field starts null.
 */
data class BatchPaymentReq(
        var clientId: Long? = null,
        var comment: String? = null,
        var debitId: List<String>? = null,
        var ledgerId: Long? = null,
        var receiptAmount: String? = null,
        var receiptType: Int? = null,
        var useBalance: Int? = BooleanStringType.NONE?.reqNumber
): Serializable
