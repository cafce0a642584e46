/*
 * Immutable request applying one status to many users.
 */
package com.kotlin.elritor.data.protocol.request

/**
 * The same status string applies to every id in userIds.
 */
data class UpdateClientStatusRequest(val status: String, val userIds: List<Long>)
