package com.kotlin.business.data.pay

import java.io.Serializable

/**
 * Function: 绑卡基本信息
 */
data class BindCardInfoResponse(
    var accountID: Long? = null,
    var bankCode: String? = null,
    var bankAddress: String? = null,
    var bankName: String? = null,
    var bankCity: String? = null,
    var bankProvince: String? = null,
    var bindID: String? = null,
    var cardNo: String? = null,
    var cardName: String? = null,
    var cardAccountType: String? = null,
    var fullCardNo: String? = null
) : Serializable
