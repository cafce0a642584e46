package com.kotlin.base.data.protocol.goods

/**
 * skus starts as an empty GoodsUpdateSku rather than null, so callers can fill it in directly;
 * goodsId stays null until set.
 */
data class CommonGoodsUpdateReq(
    var goodsId: Long? = null,
    var skus: GoodsUpdateSku? = GoodsUpdateSku()
)
