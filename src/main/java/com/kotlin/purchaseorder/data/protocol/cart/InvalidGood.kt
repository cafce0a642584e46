package com.kotlin.purchaseorder.data.protocol.cart

import java.io.Serializable

/**
 * 无效商品实体类
 * 包含不可用或无效的商品信息
 */
data class InvalidGood(
    val goodsId: Long? = null, // 商品ID
    val goodsName: String? = null, // 商品名称
    val skus: List<Sku>? = null // SKU列表
): Serializable
