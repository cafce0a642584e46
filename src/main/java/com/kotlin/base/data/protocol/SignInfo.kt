/*
 * Pairs a sign string with a nullable result flag, both null by default.
 */
package com.kotlin.base.data.protocol

data class SignInfo(
    var sign: String? = null,
    var result: Boolean? = null
)
