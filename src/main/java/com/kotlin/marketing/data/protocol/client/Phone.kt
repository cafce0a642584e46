package com.kotlin.marketing.data.protocol.client

/**
 * 电话
 */
data class Phone(
    // 电话名称
    var name: String? = null,
    //电话
    var phoneNumber: String? = null,
)
