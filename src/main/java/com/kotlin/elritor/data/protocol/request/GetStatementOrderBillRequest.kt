/*
 * Immutable query naming a user and a start and end time.
 */
package com.kotlin.elritor.data.protocol.request

/**
 * All three values are non-null and fixed at construction.
 */
class GetStatementOrderBillRequest constructor(val customUserId: Long, val startTime:String, val endTime: String) {
}
