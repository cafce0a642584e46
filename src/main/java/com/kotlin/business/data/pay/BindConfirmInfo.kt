package com.kotlin.business.data.pay

import java.io.Serializable

/**
 * Function: 确认绑卡信息
 */
data class BindConfirmInfo(
    var applyId: Long? = null,
    var bindId: Long? = null,
    var verifyWay: String? = null,
    var smsCode: String? = null,
    var amount: String? = null
) : Serializable
