/*
 * Adapts a no-argument function to RedTipDialog's confirm callback: confirming runs the function
 * and then dismisses the dialog, while cancelling only dismisses it.
 */
package com.kotlin.goodscenter.ui.create.scan

import com.kotlin.base.widgets.RedTipDialog

class ShowTipDialogCallback(private val method: () -> Unit) : RedTipDialog.ConfirmCallback {
    override fun onConfirm(dailog: RedTipDialog, text: String?) {
        method()
        dailog.dismiss()
    }

    override fun onCancel(dailog: RedTipDialog) {
        dailog.dismiss()
    }
}
