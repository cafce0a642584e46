/*
 * Immutable holder of seven nullable fields, all defaulting to null; amounts and timestamps are
 * kept as strings.
 */
package com.kotlin.business.data.finance

data class BalanceBean(
    val amount: String? = null,
    val balanceAmount: String? = null,
    val balanceId: Long? = null,
    val comment: String? = null,
    val createdAt: String? = null,
    val tradeNo: String? = null,
    val updatedAt: String? = null
)
