/*
 * Ignores its Boolean and reloads cart info via the switch-price endpoint, passing priceId as a
 * Long, or null if priceId is null.
 */
package com.kotlin.purchaseorder.ui.cart.home

import com.kotlin.purchaseorder.data.protocol.cart.CartInfoReq

internal class SwitchPriceAction(private val fragment: CartListFragment, private val priceId: String?) :
    (Boolean?) -> Unit {
    override fun invoke(result: Boolean?) {
        fragment.mPresenter.getCartInfo(
            "web/order-srv/v1/PurchaseCart/SwitchPrice",
            CartInfoReq(priceId?.toLong(), null, null, null, null, null)
        )
    }

}
