package com.kotlin.purchaseorder.ui.cart.home

import com.kotlin.purchaseorder.data.protocol.cart.CheckoutBean
import com.kotlin.purchaseorder.weiget.InvalidGoodsDialog

internal class CheckoutDialogListener(private val bean: CheckoutBean?, private val fragment: CartListFragment) : InvalidGoodsDialog.InvalidGoodsDialogCallback {
    override fun onConfirm(dialog: InvalidGoodsDialog) {
        dialog.dismiss()
        // A null bean or empty changeGoods goes straight to checkout handling; otherwise the
        // changed goods are shown first.
        if (null == bean?.changeGoods || bean.changeGoods.isEmpty()) {
            bean?.let { fragment.startCashier(it) }
        } else {
            fragment.showChangedGoodsConfirm(bean)
        }
    }

    override fun onCancel(dialog: InvalidGoodsDialog) {
        dialog.dismiss()
        // Cancelling reloads the cart list instead of continuing checkout.
        fragment.reloadCartListData()
    }
}
