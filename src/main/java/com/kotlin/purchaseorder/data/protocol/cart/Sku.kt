package com.kotlin.purchaseorder.data.protocol.cart

import java.io.Serializable

/*
 * @Description: 告警详情单品围栏
 */

data class Sku(
    val skuId: Long? = null,
    val skuName: String? = null
) : Serializable
