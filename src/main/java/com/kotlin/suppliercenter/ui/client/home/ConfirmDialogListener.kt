/*
 * Bridges an InputTipDialog to a plain callback: confirming runs the supplied function and then
 * dismisses the dialog, while cancelling only dismisses it.
 */
package com.kotlin.suppliercenter.ui.client.home

import com.kotlin.base.widgets.InputTipDialog

class ConfirmDialogListener(private val method:() -> Unit): InputTipDialog.InputTipListener {

    override fun onConfirm(dailog: InputTipDialog, text: String?) {
        method()
        dailog.dismiss()
    }

    override fun onCancel(dailog: InputTipDialog) {
        dailog.dismiss()
    }
}
