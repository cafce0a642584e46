/*
 * Describes one log entry: its creator, time, numeric type with its text, and key-value changes.
 */
package com.zenvidex.xstore.talrinor.home.data.network.response

data class OperationLog(
    val changeLog: List<OrderInfo>,
    val createdUserId: Long,
    val createdUserName: String,
    val inventoryDocumentsLogId: Int,
    val time: String,
    val type: Int,
    val typeText: String
)
