package com.kotlin.base.data.protocol.setting

import java.io.Serializable

/**
 * 专属销售与客服的联系方式
 */
data class CustomerServiceSellInfo(
    var sellerName: String? = null,
    var sellerMobile: String? = null,
    var csrName: String? = null,
    var csrMobile: String? = null
) : Serializable
