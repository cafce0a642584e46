package com.kotlin.base.data.protocol.goods

/**
 * 删除商品标签
 */
data class GoodsTagReq(var tagId: Long? = null)
