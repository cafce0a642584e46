/*
 * Response mapping goods keys to their cart buy info and last prices.
 */
package com.kotlin.base.data.protocol.cart

import com.kotlin.base.data.protocol.BuyInfo
import java.io.Serializable

/**
 * 查询商品是否在购物车里响应结果
 */
data class GoodsListInCartRes(
    var infoMap: HashMap<String, BuyInfo>? = null,
    var lastPrices: HashMap<String, LastOrderInfo>? = null
) : Serializable {

    var params: Any? = null

    /**
     * True only for a non-null infoMap entry; a null map or key gives false.
     */
    fun isInCart(goodsId: String?): Boolean {
        return infoMap?.get(goodsId) != null
    }
}
