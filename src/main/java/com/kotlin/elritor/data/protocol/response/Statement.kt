/*
 * An immutable record of one statement entry: the order, debit and transaction ids, its amounts
 * and timestamps as strings, and the staff and receipt names.
 */
package com.kotlin.elritor.data.protocol.response

data class Statement(
    val createdAt: String,
    val debitAmount: String,
    val debitId: Long,
    val orderAmount: String,
    val orderId: Long,
    val orderNo: String,
    val receiptName: String,
    val recordsType: Int,
    val staffName: String,
    val totalAmount: String,
    val transId: Long,
    val updatedAt: String
)
