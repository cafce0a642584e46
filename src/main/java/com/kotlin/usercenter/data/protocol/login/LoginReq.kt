/*
 * All fields are mutable and nullable; user and code default to empty strings, the rest to null.
 */
package com.kotlin.usercenter.data.protocol.login

data class LoginReq(
    var user: String? = "",
    var code: String? = "",
    var deviceCode: String? = null,
    var brand: String? = null,
    var token: String? = null,
    var password: String? = null,
)
