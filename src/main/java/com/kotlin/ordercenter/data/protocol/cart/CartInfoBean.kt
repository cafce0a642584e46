package com.kotlin.ordercenter.data.protocol.cart

import com.kotlin.base.data.protocol.PageInfo
import com.kotlin.base.data.protocol.cart.CartGoodsBean

/**
 * 订单购物车信息
 */
data class CartInfoBean (
    var list : List<CartGoodsBean>? = null,
    var pageInfo : PageInfo? = null,
    var totalCount : Int? = null
)
