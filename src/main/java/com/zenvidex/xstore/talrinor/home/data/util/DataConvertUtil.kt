/*
 * Converts cart data between shapes: a GoodsInCartBean plus a receipts type becomes a SaveGoodsReq
 * for saving, and a StockCartItem from a cart response becomes a BuyInfo. Both functions keep no
 * state and build a new object on each call, converting per-SKU number lists element by element.
 */
package com.zenvidex.xstore.talrinor.home.data.util

import com.kotlin.base.data.protocol.BuyInfo
import com.kotlin.base.data.protocol.CartUnit
import com.kotlin.base.data.protocol.cart.GoodsInCartBean
import com.kotlin.base.data.protocol.order.OrderSkuNumber
import com.zenvidex.xstore.talrinor.home.data.network.request.Number
import com.zenvidex.xstore.talrinor.home.data.network.request.SaveGoodsReq
import com.zenvidex.xstore.talrinor.home.data.network.response.StockCartItem

object DataConvertUtil {

    /**
     * receiptsType is sent as the request's cartType; every other field is copied from params, and
     * only numbers and version change form.
     */
    fun generateSaveGoodsReq(
        receiptsType: Int,
        params: GoodsInCartBean
    ): SaveGoodsReq {
        return SaveGoodsReq(
            cartType = receiptsType,
            itemId = params.itemId,
            number = params.number,
            numbers = params.numbers?.map { number ->
                Number(number.number, number.skuId)
            },
            goodsId = params.goodsId,
            price = params.price,
            priceTypeId = params.priceTypeId,
            remark = params.remark,
            unitId = params.unitId,
            version = params.version?.toIntOrNull()
        )
    }

    fun toBuyInfo(cartItem: StockCartItem): BuyInfo {
        return BuyInfo().also { info ->
            info.goodsId = cartItem.goodsId
            info.itemId = cartItem.itemId
            // The display strings numberStr and priceStr fill number and formatPrice, while price
            // gets the text form of cartItem.price.
            info.number = cartItem.numberStr
            info.priceTypeId = cartItem.priceTypeId
            info.formatPrice = cartItem.priceStr
            info.price = cartItem.price.toString()
            info.remark = cartItem.remark
            // toMutableList hands BuyInfo a list it can change; a null numbers list stays null.
            info.numbers = cartItem.numbers?.map { number ->
                OrderSkuNumber(number.number, number.skuId, number.skuName)
            }?.toMutableList()
            info.unit = CartUnit(cartItem.unitConversion, cartItem.unitId, cartItem.unitName)
        }
    }
}
