package com.zenvidex.xstore.talrinor.home.ui

import com.kotlin.base.ui.activity.BaseActivity
import com.kotlin.base.widgets.InputTipDialog

/**
 * Shows a dialog with tip on this activity. Confirming runs method before dismissing, cancelling
 * only dismisses, and the text passed to onConfirm is ignored.
 */
fun BaseActivity.showConfirm(tip: String, method: () -> Unit) {
    InputTipDialog.InputTipDialogBuilder.create(
        this,
        tip, null, object : InputTipDialog.InputTipListener {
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
