package com.kotlin.usercenter.data.protocol.login

/**
 * 请求参数：重置密码
 */
data class ResetPwdReq(
    val mobile: String,
    val pwd: String
)
