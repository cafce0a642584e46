package com.kotlin.base.data.protocol.order

import java.io.Serializable

/**
 * @description: skuid 购买数量
 **/
data class OrderSkuNumber(
    var number: Double? = null,
    var skuId: Long? = null,
    var skuName: String? = null
) : Serializable
