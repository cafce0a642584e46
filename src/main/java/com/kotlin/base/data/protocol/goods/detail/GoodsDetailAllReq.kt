package com.kotlin.base.data.protocol.goods.detail

import java.io.Serializable

/**
 * 查询商品所需的相关参数
 */
data class GoodsDetailAllReq(
    var orderType: String? = null, //订单类型
    var goodsId: Long? = null, //商品id
    var isGoodsLastInCart: Int? = 0,
    var deviceType: Int? = 1, //设备类型
    var itemId: String? = null
) : Serializable
