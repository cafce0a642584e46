package com.kotlin.business.data.pay

import java.io.Serializable

/**
 * 申请卡的相关状态描述
 */
data class ApplyStatus(
        var accountStatus: Int? = null,
        var cardStatus: Int? = null,
        var openStatus: Int? = null
) : Serializable
