/*
 * Confirming the red tip dialog reloads the cart list and then dismisses it; cancelling only
 * dismisses.
 */
package com.kotlin.ordercenter.ui.cart.home

import com.kotlin.base.widgets.RedTipDialog

class ConfirmListener(private val fragment: CartListFragment) : RedTipDialog.ConfirmCallback {
    override fun onConfirm(dailog: RedTipDialog, text: String?) {
        fragment.reloadCartListData()
        dailog.dismiss()
    }

    override fun onCancel(dailog: RedTipDialog) {
        dailog.dismiss()
    }

}
