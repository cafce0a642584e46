/*
 * Handles a RedTipDialog's buttons for AddCartFragment: both dismiss the dialog, and confirm then
 * runs the given action.
 */
package com.kotlin.ordercenter.ui.cart.addcart

import com.kotlin.base.widgets.RedTipDialog

class ConfirmDialogListener(
    private val onConfirmAction: () -> Unit,
    private val fragment: AddCartFragment
) : RedTipDialog.ConfirmCallback {

    override fun onCancel(dailog: RedTipDialog) {
        dailog.dismiss()
        fragment.activity?.finish()
    }

    /**
     * The text argument is ignored; only the action runs.
     */
    override fun onConfirm(dailog: RedTipDialog, text: String?) {
        dailog.dismiss()
        onConfirmAction()
    }
}
