/*
 * Carries the boolean outcome of a batch client-status update.
 */
package com.kotlin.suppliercenter.data.protocol.client

data class UpdateClientStatusInBatchesResult(
    var result: Boolean,
)
