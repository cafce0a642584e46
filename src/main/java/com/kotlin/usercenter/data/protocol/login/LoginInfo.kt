/*
 * Holds id, type, mobile, message and token as mutable strings defaulting to empty.
 */
package com.kotlin.usercenter.data.protocol.login

data class LoginInfo(
    var id: String = "",
    var type: String = "",
    var mobile: String = "",
    var message: String = "",
    var token: String = ""

)
