/*
 * Pairs one status string with the user ids it targets.
 */
package com.kotlin.suppliercenter.data.protocol.client

data class UpdateClientStatusRequest(
    val status: String,
    val userIds: List<Long>,
)
