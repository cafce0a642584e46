/*
 * A callback for a price type switch that ignores its Boolean argument. It records whether the
 * "-1" price was picked, both in hasMoreData and in the select_last_price preference. Then it
 * either shows the given cart info or reloads the cart through the SwitchPrice endpoint.
 */
package com.kotlin.ordercenter.ui.cart.home

import com.kotlin.base.data.protocol.authorization.AuthorizationPages
import com.kotlin.base.data.protocol.cart.CartInfo
import com.kotlin.base.utils.AppPrefsUtils
import com.kotlin.ordercenter.data.protocol.cart.CartInfoReq

class SwitchPriceCallback(
    val priceId: String,
    private val fragment: CartListFragment,
    val info: CartInfo?
) : (Boolean?) -> Unit {
    override fun invoke(value: Boolean?) {
        // priceId must parse as a Long, or toLong throws NumberFormatException.
        if (priceId.toLong() == -1L) {
            fragment.hasMoreData = true
            AppPrefsUtils.putBoolean("select_last_price", true)
        } else {
            fragment.hasMoreData = false
            AppPrefsUtils.putBoolean("select_last_price", false)
        }
        // The info is shown directly only when it exists and the user lacks the pricetypeList
        // authorization; in every other case the cart is fetched again.
        if (info != null && !fragment.hasAuthorization(
                fragment.authorizationElements,
                AuthorizationPages.CartPage.Elements.pricetypeList
            )
        ) {
            fragment.updateCartInfo(info)
        } else fragment.mPresenter.loadCartInfo(
            "web/order-srv/v1/Cart/SwitchPrice",
            CartInfoReq(priceId.toLong())
        )
    }

}
