/*
 * Carries one goods entry for adding to the cart: its identifiers, its quantity as a single number
 * or a per-SKU list, its price and unit, its order type, and its last-order and buy info, all
 * nullable and Serializable.
 */
package com.kotlin.base.data.protocol.cart

import com.kotlin.base.data.protocol.BuyInfo
import com.kotlin.base.data.protocol.CartUnit
import com.kotlin.base.data.protocol.order.OrderSkuNumber
import java.io.Serializable

/**
 * 商品加入购物车
 */
data class GoodsInCartBean(
    var goodsId: Long? = null,
    var itemId: String? = null,
    var number: Double? = null,
    var numbers: List<OrderSkuNumber>? = null,
    var price: String? = null,
    var priceTypeId: Long? = null,
    var remark: String? = null,
    var unitId: Long? = null,
    var orderType: String? = null,
    var lastOrderInfo: LastOrderInfo? = null,
    var buyInfo: BuyInfo? = null,
    var unit: CartUnit? = null,
    var isNew: Boolean? = false,
    var version: String? = null,
    var storeId: Long? = null //门店id（当前账号）
) : Serializable {

    /**
     * Declared in the body rather than the constructor, so the data-class equals, hashCode,
     * toString and copy ignore these fields.
     */
    var isAddCartIng: Boolean? = null
    var parameter: Any? = null
}
