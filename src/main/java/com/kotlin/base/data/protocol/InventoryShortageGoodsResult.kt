package com.kotlin.base.data.protocol

/**
 * 低于预警值的商品库存 返回结果
 */

data class InventoryShortageGoodsResult(
    val list: List<InventoryShortageGoods>,
    val total: Int?
)
