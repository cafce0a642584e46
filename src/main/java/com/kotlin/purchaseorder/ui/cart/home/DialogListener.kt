/*
 * Input-tip dialog listener that only dismisses the dialog and ignores the confirmed text.
 */
package com.kotlin.purchaseorder.ui.cart.home

import com.kotlin.base.widgets.InputTipDialog

class DialogListener : InputTipDialog.InputTipListener {
    override fun onCancel(dialog: InputTipDialog) {
        dialog.dismiss()
    }

    override fun onConfirm(dialog: InputTipDialog, text: String?) {
        dialog.dismiss()
    }

}
