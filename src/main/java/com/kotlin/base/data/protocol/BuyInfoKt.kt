/*
 * Builds a BuyInfo copy that has its own unit, specification list and last-order objects rather
 * than sharing the source's. Plain fields are assigned directly, nested objects go through their
 * own copyDeep functions, and list elements go through data-class copy.
 */
package com.kotlin.base.data.protocol

import com.kotlin.base.data.protocol.cart.copyDeep
import com.kotlin.base.data.protocol.order.OrderSkuNumber

fun BuyInfo.copyDeep(): BuyInfo {
    val newBuyInfo = BuyInfo()
    newBuyInfo.apply {
        newBuyInfo.itemId = this@copyDeep.itemId
        newBuyInfo.number = this@copyDeep.number
        newBuyInfo.price = this@copyDeep.price
        // unit is deep-copied, so each instance has its own CartUnit.
        newBuyInfo.unit = this@copyDeep.unit?.copyDeep()
        newBuyInfo.formatPrice = this@copyDeep.formatPrice
        newBuyInfo.goodsId = this@copyDeep.goodsId

        // A null source list becomes an empty list rather than null, and each element is copied
        // with copy(), which copies its properties shallowly.
        val numbers = mutableListOf<OrderSkuNumber>()
        this@copyDeep.numbers?.forEach {
            numbers.add(it.copy())
        }
        newBuyInfo.numbers = numbers

        newBuyInfo.orderType = this@copyDeep.orderType
        newBuyInfo.priceTypeId = this@copyDeep.priceTypeId
        newBuyInfo.remark = this@copyDeep.remark
        newBuyInfo.lastOrderInfo = this@copyDeep.lastOrderInfo?.copyDeep()
    }
    return newBuyInfo
}
