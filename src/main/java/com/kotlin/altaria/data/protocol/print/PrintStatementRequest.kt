/*
 * Holds a required customUserId plus start and end times kept as plain strings.
 */
package com.kotlin.altaria.data.protocol.print

class PrintStatementRequest(
    var customUserId: Long,
    var startTime: String,
    var endTime: String
)
