package com.kotlin.base.data.protocol.cart

import com.kotlin.base.common.BaseConstant

/**
 * 查询商品是否在购物车里请求参数
 */
data class GoodsInCartReq(
    var itemId: String? = null,
    var goodsId: Long? = null,
    var orderType: String? = BaseConstant.orderType
)
