package com.kotlin.altaria.data.protocol.goods

import com.kotlin.base.data.protocol.goods.PriceTypeBean

/**
 * Describe : 商品配置
 */

data class GoodsConfig(
        var enableCustomNumber: Boolean? = false,//是否可以修改商品编号
        var enableMultiSpec: Boolean? = false,//是否开启多规格商品
        var enableMultiUnit: Boolean? = false,//是否开启多商品单位
        var prices: MutableList<PriceTypeBean>? = null//价格类型配置
)
