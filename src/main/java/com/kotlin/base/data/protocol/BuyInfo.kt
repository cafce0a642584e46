/*
 * Holds one mutable, Serializable cart line: item, quantity and price as text, unit, specification
 * numbers, order and price types, a remark and last-order data. showCartNum turns the quantity
 * text into a Double for display.
 */
package com.kotlin.base.data.protocol

import com.kotlin.base.data.protocol.cart.LastOrderInfo
import com.kotlin.base.data.protocol.order.OrderSkuNumber
import com.kotlin.base.ext.toDoubleOrZeroLegacy
import java.io.Serializable

/**
 * 购买信息
 */
data class BuyInfo(
    var itemId: String? = null,
    var number: String? = null,
    var price: String? = null,
    var unit: CartUnit? = null,
    //格式化后的价格
    var formatPrice: String? = null,
    /**
     * 商品ID
     */
    var goodsId: Long? = null,
    /**
     * 商品规格
     */
    var numbers: MutableList<OrderSkuNumber>? = null,
    /**
     * 开单类型
     */
    var orderType: String? = null,
    /**
     * 订单价格类型
     */
    var priceTypeId: Long? = null,
    /**
     * 备注
     */
    var remark: String? = null,
    /**
     * 上次订单商品数据
     */
    var lastOrderInfo: LastOrderInfo? = null
) : Serializable {
    //购物车显示数量
    val showCartNum: Double? get() {
        return if (number != null) {
            number.toString().toDoubleOrZeroLegacy()
        } else {
            null
        }
    }
}
