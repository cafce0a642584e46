package com.kotlin.base.data.protocol

/**
 * 低于预警值的商品库存
 */

data class InventoryShortageGoods(
    val customGoodsFields: List<String>?,
    val customNumber: String?,
    val forewarnNumStr: String,
    val goodsId: Long,
    val goodsName: String,
    val inventoryStr: String,
    val lessForewarnNumStr: String,
    val thumb: String
)
