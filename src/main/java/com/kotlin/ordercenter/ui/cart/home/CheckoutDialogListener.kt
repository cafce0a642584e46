/*
 * Handles the two buttons of the invalid-goods dialog at checkout. Cancel reloads the cart list,
 * and confirm continues toward payment.
 */
package com.kotlin.ordercenter.ui.cart.home

import com.kotlin.ordercenter.data.protocol.cart.CheckoutBean
import com.kotlin.ordercenter.weiget.InvalidGoodsDialog

class CheckoutDialogListener(private val bean: CheckoutBean?, private val fragment: CartListFragment) :
    InvalidGoodsDialog.InvalidGoodsDialogListener {
    override fun onCancel(dailog: InvalidGoodsDialog) {
        dailog.dismiss()
        fragment.reloadCartListData()
    }

    override fun onConfirm(dailog: InvalidGoodsDialog) {
        dailog.dismiss()
        // A null bean or an empty changeGoods list goes straight to the cashier, so startCashier
        // can receive null; otherwise the user sees the changed prices first.
        if (bean?.changeGoods == null || bean?.changeGoods?.isEmpty()!!) {
            fragment.startCashier(bean)
        } else {
            fragment.showPriceChangedDialog(bean!!)
        }
    }

}
