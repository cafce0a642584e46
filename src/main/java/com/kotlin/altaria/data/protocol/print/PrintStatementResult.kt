/*
 * Holds non-null jobId, printNum and content values, all three required at construction.
 */
package com.kotlin.altaria.data.protocol.print

class PrintStatementResult(
    var jobId: Long,
    var printNum: Int,
    var content: String
)
