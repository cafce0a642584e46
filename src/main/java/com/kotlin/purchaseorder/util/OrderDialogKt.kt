/*
 * Adds a confirm dialog to cart and order activities that runs the given action on confirm; both
 * versions build the same dialog and differ only in receiver type.
 */
package com.kotlin.purchaseorder.util

import com.kotlin.base.widgets.InputTipDialog
import com.kotlin.purchaseorder.ui.cart.base.BaseCartMvpActivity
import com.kotlin.purchaseorder.ui.order.base.BaseOrderMvpActivity

fun BaseCartMvpActivity.showCartConfirmDialog(tip: String, method: () -> Unit) {
    InputTipDialog.create(this, tip, null,
        object : InputTipDialog.InputTipListener {
            // The typed text is ignored, and the action runs before the dialog is dismissed.
            override fun onConfirm(dailog: InputTipDialog, text: String?) {
                method()
                dailog.dismiss()
            }

            // Cancel only closes the dialog, so the action never runs.
            override fun onCancel(dailog: InputTipDialog) {
                dailog.dismiss()
            }
        }, true
    ).show()
}

fun BaseOrderMvpActivity.showOrderConfirmDialog(tip: String, method: () -> Unit) {
    InputTipDialog.create(this, tip, null,
        object : InputTipDialog.InputTipListener {
            override fun onConfirm(dailog: InputTipDialog, text: String?) {
                method()
                dailog.dismiss()
            }

            override fun onCancel(dailog: InputTipDialog) {
                dailog.dismiss()
            }
        }, true
    ).show()
}
