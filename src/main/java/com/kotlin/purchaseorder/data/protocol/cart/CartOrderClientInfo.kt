/*
 * Serializable client, price type, price list and stock choice for a cart order. Both the name
 * getter and the traveler check treat a null, empty or zero client id as the fixed fallback
 * supplier.
 */
package com.kotlin.purchaseorder.data.protocol.cart

import com.kotlin.base.common.BaseConstant
import com.kotlin.base.data.protocol.cart.CartInfo
import com.kotlin.base.data.protocol.goods.PriceTypeBean
import com.kotlin.base.data.protocol.goods.StockBean

/**
 * 客户
 */
class CartOrderClientInfo(
        var order_type: String? = BaseConstant.orderType,
        var cart_pricetype_name: String? = null,
        var cart_pricetype_id: String? = null,
        var pricesList: java.util.ArrayList<PriceTypeBean>? = null,
        var mCartInfo: CartInfo? = null,
        var companyName: String? = null,
        var remark: String? = null,
        var mStock: StockBean? = null,
        var canChooseStock: Boolean? = false) : java.io.Serializable{
    var cart_client_id: String? = null

    /**
     * When the id is null, empty or parses to 0, the getter returns the fallback name instead of
     * the stored one.
     */
    var cart_client_name: String? = null
        get()  = if (cart_client_id.isNullOrEmpty() || cart_client_id?.toLong() == 0L) "其他供应商" else field

    /**
     * Also true when the stored name equals the fallback name.
     */
    fun isTravelerClient():Boolean{
        return cart_client_name == "其他供应商" || cart_client_id.isNullOrEmpty() || cart_client_id?.toLong() == 0L
    }

    fun hasSelectPriceType(): Boolean{
        return !cart_pricetype_id.isNullOrEmpty()
    }
}
