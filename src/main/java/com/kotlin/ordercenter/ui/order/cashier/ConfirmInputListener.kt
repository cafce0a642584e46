/*
 * Adapts a lambda to the RedTipDialog confirm callback. Confirm hands the input to the lambda and
 * then dismisses the dialog. Cancel only dismisses it.
 */
package com.kotlin.ordercenter.ui.order.cashier

import com.kotlin.base.widgets.RedTipDialog

class ConfirmInputListener(private val callback: (String?) -> Unit) :
    RedTipDialog.ConfirmCallback {
    override fun onConfirm(dailog: RedTipDialog, inputString: String?) {
        callback.invoke(inputString)
        dailog.dismiss()
    }

    override fun onCancel(dailog: RedTipDialog) {
        dailog.dismiss()
    }
}
