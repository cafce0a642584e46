package com.kotlin.business.data.pay

import java.io.Serializable

/**
 * Function: 绑卡、验卡返回数据
 */
data class BindCardResponse(
    var bindId: Long? = null,
    var status: String? = null,
    var deadLine: String? = null,
    var availableVeriCount: Int? = null
) : Serializable
