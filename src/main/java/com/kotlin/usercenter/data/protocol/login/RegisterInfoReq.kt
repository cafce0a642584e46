package com.kotlin.usercenter.data.protocol.login

/**
 * 请求参数：注册（填写资料）
 */
data class RegisterInfoReq(
    var address: String? = null,
    var areaCode: Int? = null,
    var companyName: String? = null,
    var contact: String? = null,
    var industryCode: Int? = null,
    var lat: Double?=null,
    var lng: Double?=null,
    var referrerUid: Int? = null,
    var source: Long? = null,
    var brand: String? = null
)
