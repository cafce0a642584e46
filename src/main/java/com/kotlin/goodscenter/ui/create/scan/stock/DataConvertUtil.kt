/*
 * Copies a stock cart item into a BuyInfo for ordering: number and price become strings, priceStr
 * becomes formatPrice, each SKU quantity becomes an OrderSkuNumber, and the three unit fields are
 * grouped into one CartUnit.
 */
package com.kotlin.goodscenter.ui.create.scan.stock

import com.kotlin.base.data.protocol.BuyInfo
import com.kotlin.base.data.protocol.CartUnit
import com.kotlin.base.data.protocol.order.OrderSkuNumber
import com.kotlin.goodscenter.ui.create.scan.stock.result.StockCartItem

object DataConvertUtil {
    fun toBuyInfo(cartItem: StockCartItem): BuyInfo {
        val buyInfo = BuyInfo()
        buyInfo.goodsId = cartItem.goodsId
        buyInfo.itemId = cartItem.itemId
        buyInfo.number = cartItem.number.toString()
        buyInfo.priceTypeId = cartItem.priceTypeId
        buyInfo.formatPrice = cartItem.priceStr
        buyInfo.price = cartItem.price.toString()
        buyInfo.remark = cartItem.remark
        // Stays null when the item has no numbers, so BuyInfo.numbers is null rather than an empty
        // list; an empty numbers list still gives an empty ArrayList.
        var buySkuNumbers: ArrayList<OrderSkuNumber>? = null
        cartItem.numbers?.let {
            buySkuNumbers = it.map { item ->
                OrderSkuNumber(item.number, item.skuId, item.skuName)
            }.let {
                arrayListOf<OrderSkuNumber>().apply { addAll(it) }
            }
        }
        buyInfo.numbers = buySkuNumbers

        buyInfo.unit = CartUnit(
                cartItem.unitConversion,
                cartItem.unitId,
                cartItem.unitName
        )
        return buyInfo
    }
}
