/*
 * Holds the single success flag returned by a batch client-status update.
 */
package com.kotlin.elritor.data.protocol.response

data class UpdateClientStatusInBatchesResult(
    var result: Boolean
)
