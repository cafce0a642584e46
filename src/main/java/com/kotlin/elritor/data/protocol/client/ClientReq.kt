/*
 * Immutable request model describing a client; every field is nullable and defaults to null except
 * status, which defaults to "F".
 */
package com.kotlin.elritor.data.protocol.client

/**
 * As a data class it gets value equality and copy(), so callers can derive a changed request with
 * copy(status = ...).
 */
data class ClientReq(
    val clientId: String? = null,
    val companyName: String? = null,
    val headImgUrl: String? = null,
    val lastLoginAt: String? = null,
    val lastOrderAt: String? = null,
    val mobile: Long? = null,
    val name: String? = null,
    val staffId: Int? = null,
    val staffName: String? = null,
    val status: String? = "F",
    val orderTimes: String? = null
)
