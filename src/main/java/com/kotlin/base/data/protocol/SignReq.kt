/*
 * Wraps a single optional userId, null by default.
 */
package com.kotlin.base.data.protocol

data class SignReq(
    var userId: String? = null
)
