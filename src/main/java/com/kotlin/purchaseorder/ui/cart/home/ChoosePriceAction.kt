/*
 * Ignores the Boolean it receives and asks the presenter to reload cart info through the
 * switch-price endpoint, using the chosen price type's id.
 */
package com.kotlin.purchaseorder.ui.cart.home

import com.kotlin.base.data.bus.switchtag.ChoosePriceType
import com.kotlin.purchaseorder.data.protocol.cart.CartInfoReq

internal class ChoosePriceAction(private val fragment: CartListFragment, private val event: ChoosePriceType) :
    (Boolean?) -> Unit {
    override fun invoke(result: Boolean?) {
        fragment.mPresenter.getCartInfo(
            "web/order-srv/v1/PurchaseCart/SwitchPrice",
            CartInfoReq(event.id?.toLong(), null, null, null, null, null)
        )
    }

}
