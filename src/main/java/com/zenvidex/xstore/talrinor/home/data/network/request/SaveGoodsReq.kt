package com.zenvidex.xstore.talrinor.home.data.network.request

// 添加商品到进销存
data class SaveGoodsReq(
    val cartType: Int,
    val goodsId: Long?,
    var itemId: String?,
    val number: Double? = null,
    val numbers: List<Number>? = null,
    val price: String?,
    val priceTypeId: Long? = null,
    val remark: String? = null,
    val unchecked: Boolean? = null,
    val unitId: Long?,
    val version: Int? = null,
    val pageSource: Int? = null
)
