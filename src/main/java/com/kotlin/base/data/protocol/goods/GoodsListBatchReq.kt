package com.kotlin.base.data.protocol.goods

/**
 * 批量修改商品上下架: goodsIds 商品id, onSale 1 上架 / 0 下架
 */
data class GoodsListBatchReq(
    var goodsIds: List<Long>? = null,
    var onSale: Int? = null
)
