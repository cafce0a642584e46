/*
 * Every field defaults to null, so a caller can fill only the fields that a given call needs.
 */
package com.kotlin.usercenter.data.protocol.account

class CommonAccountReq(
    var mobile:String? =null,//手机号
    var code:String? =null,//验证码
    var email:String? =null,//邮箱地址
    var deviceCode: String? = null,
    var token: String? = null
)
