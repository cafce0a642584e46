package com.kotlin.usercenter.data.protocol.login

/**
 * 请求参数：注册
 */
data class RegisterReq(
    var user: String? = "",
    var code: String? = "",
    var requestId: String? = "",
    var captcha: String? = "",
    var brand: String? = null,
    var token: String? = null
)
