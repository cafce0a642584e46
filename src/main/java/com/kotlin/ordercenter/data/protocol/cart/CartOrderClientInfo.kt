/*
 * Holds one customer's cart-order state: the order type, the chosen price type, the price types
 * open to that customer, the cart, company, remark and clicked stock, all Serializable. The client
 * name getter and isTravelerClient both treat an empty or zero client id as a walk-in customer,
 * whose name then reads as the fixed "散客" label.
 */
package com.kotlin.ordercenter.data.protocol.cart

import android.text.TextUtils
import com.kotlin.base.common.BaseConstant
import com.kotlin.base.data.protocol.cart.CartInfo
import com.kotlin.base.data.protocol.goods.PriceTypeBean
import com.kotlin.base.data.protocol.goods.StockBean
import java.io.Serializable
import java.util.ArrayList

class CartOrderClientInfo(
    /**
     * 订单类型
     */
    var order_type: String? = BaseConstant.orderType,
    /**
     * 价格类型名称
     */
    var cart_pricetype_name: String? = null,
    /**
     * 价格类型id
     */
    var cart_pricetype_id: String? = null,
    /**
     * 该客户可选的价格类型
     */
    var pricesList: ArrayList<PriceTypeBean>? = null,
    /**
     * 该客户对应的购物车
     */
    var mCartInfo: CartInfo? = null,

    /**
     * 公司名称
     */
    var companyName: String? = null,
    /**
     * 该订单的备注
     */
    var remark: String? = null,
    /**
     * 点击客户的库存
     */
    var mStock: StockBean? = null
) : Serializable {

    /**
     * 客户id
     */
    var cart_client_id: String? = null

    /**
     * 客户名称，没有客户id或id为0时为散客
     */
    var cart_client_name: String? = null
        get() {
            // A stored name is returned only for a non-empty, non-zero id; a non-numeric id makes
            // toLong throw NumberFormatException.
            if (!TextUtils.isEmpty(cart_client_id) && cart_client_id?.toLong() != 0L) {
                return field
            }
            return "散客"
        }

    /**
     * True for a stored "散客" name even when the id is valid, and for an empty or zero id.
     */
    fun isTravelerClient(): Boolean {
        return "散客" == cart_client_name
                || TextUtils.isEmpty(cart_client_id) || cart_client_id!!.toLong() == 0L
    }

    /**
     * Only the id is checked; a set name without an id counts as unselected.
     */
    fun hasSelectPriceType(): Boolean {
        return !TextUtils.isEmpty(cart_pricetype_id)
    }

}
