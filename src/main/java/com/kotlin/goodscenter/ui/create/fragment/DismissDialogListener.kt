/*
 * Dismisses a RedTipDialog whether the user cancels or confirms; the confirmed text is never read.
 */
package com.kotlin.goodscenter.ui.create.fragment

import com.kotlin.base.widgets.RedTipDialog

class DismissDialogListener : RedTipDialog.ConfirmCallback {
    override fun onCancel(dailog: RedTipDialog) {
        dailog.dismiss()
    }

    override fun onConfirm(dailog: RedTipDialog, text: String?) {
        dailog.dismiss()
    }
}
