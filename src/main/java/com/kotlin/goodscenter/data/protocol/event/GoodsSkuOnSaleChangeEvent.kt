package com.kotlin.goodscenter.data.protocol.event

import com.kotlin.base.data.protocol.goods.edit.Sku

/**
 * 商品上下架状态变更事件
 */
data class GoodsSkuOnSaleChangeEvent(var goodsId:Long? = null, var skuList:List<Sku>? = null)
