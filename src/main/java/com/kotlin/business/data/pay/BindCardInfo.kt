package com.kotlin.business.data.pay

import java.io.Serializable

/**
 * 用来展示绑卡时的卡信息
 */
data class BindCardInfo(
        var applyId: Long? = null,
        var credentialNumber: String? = null,
        var bankCode: String? = null,
        var bankAccountName: String? = null,
        var bankAccountNumber: String? = null,
        var bankPhoneNumber: String? = null,
        var branchName: String? = null
) : Serializable
