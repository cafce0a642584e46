/*
 * Immutable, all-nullable record of payment ids, real pay status and receipt number.
 */
package com.kotlin.business.data.finance.base

data class BatchPaymentResult(
    val accountingId: Long?,
    val realPayStatus: String?,
    val receiptNo: String?,
    val transId: Long?,
)
