/*
 * Answers an input tip dialog: both buttons dismiss it first, then cancel closes the host activity
 * and confirm runs the given action.
 */
package com.kotlin.purchaseorder.ui.cart.addcart

import com.kotlin.base.widgets.InputTipDialog

class DialogCallback(private val onConfirmAction: () -> Unit, private val fragment: AddCartFragment) : InputTipDialog.InputTipListener {
    override fun onCancel(dailog: InputTipDialog) {
        dailog.dismiss()
        fragment.activity?.finish()
    }

    override fun onConfirm(dailog: InputTipDialog, text: String?) {
        dailog.dismiss()
        onConfirmAction()
    }
}
