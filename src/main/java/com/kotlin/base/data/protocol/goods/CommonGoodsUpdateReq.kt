/*
 * Pairs one goods id with a single SKU change, where skus defaults to an empty GoodsUpdateSku
 * rather than null.
 */
package com.kotlin.base.data.protocol.goods

data class CommonGoodsUpdateReq(
    var goodsId: Long? = null,
    var skus: GoodsUpdateSku? = GoodsUpdateSku()
)

/**
 * 要修改的规格：status 1 上架（ver 0），0 下架（ver 1）
 */
data class GoodsUpdateSku(
    var skuId: Long? = null,
    var ver: Int? = null,
    var status: Int? = null
)
