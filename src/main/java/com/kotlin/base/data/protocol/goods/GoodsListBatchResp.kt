package com.kotlin.base.data.protocol.goods

import com.kotlin.base.data.protocol.goods.detail.GoodsDetailBean

/**
 * 批量操作结果: 涉及的商品(改了上下架的商品, 或已在单据中使用的商品)
 */
data class GoodsListBatchResp(
    var goodsList: List<GoodsDetailBean>? = null
)
