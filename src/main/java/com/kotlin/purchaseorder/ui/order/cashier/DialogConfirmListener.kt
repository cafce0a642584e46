/*
 * Adapts a lambda to InputTipDialog's listener: confirm passes the entered text to the callback
 * and then dismisses, while cancel only dismisses.
 */
package com.kotlin.purchaseorder.ui.order.cashier

import com.kotlin.base.widgets.InputTipDialog

class DialogConfirmListener(private val callback: (msg: String?) -> Unit) : InputTipDialog.InputTipListener {
    override fun onConfirm(dailog: InputTipDialog, msg: String?) {
        callback(msg)
        dailog.dismiss()
    }

    override fun onCancel(dailog: InputTipDialog) {
        dailog.dismiss()
    }

}
