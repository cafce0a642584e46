package com.kotlin.business.data.pay

import java.io.Serializable

/**
 * 银行卡信息
 */
data class BankInfo(
        var bankCode: String? = null,
        var bankName: String? = null,
        // 选择银行的标记符
        var selected: Boolean = false
) : Serializable
