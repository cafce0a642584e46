/*
 * A RedTipDialog callback where both confirm and cancel only dismiss the dialog and do nothing
 * else.
 */
package com.kotlin.ordercenter.ui.cart.home

import com.kotlin.base.widgets.RedTipDialog

class DialogListener : RedTipDialog.ConfirmCallback {
    override fun onCancel(dailog: RedTipDialog) {
        dailog.dismiss()

    }

    override fun onConfirm(dailog: RedTipDialog, text: String?) {
        dailog.dismiss()
    }

}
