package com.kotlin.usercenter.data.protocol.login

/**
 * 响应参数：图片验证码信息
 */
data class VerifyImgInfo(
    val requestId: String = "",
    val image: String = "",
)
