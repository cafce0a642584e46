/*
 * Pairs a mobile number with a verify code; both are required.
 */
package com.kotlin.usercenter.data.protocol.login

data class ForgetPwdReq(
    val mobile: String,
    val verifyCode: String
)
