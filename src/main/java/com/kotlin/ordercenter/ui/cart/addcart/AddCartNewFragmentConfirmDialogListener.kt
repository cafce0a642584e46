/*
 * Handles a RedTipDialog's buttons for AddCartNewFragment: both buttons dismiss the dialog, and
 * confirm then runs the given action.
 */
package com.kotlin.ordercenter.ui.cart.addcart

import com.kotlin.base.widgets.RedTipDialog

class AddCartNewFragmentConfirmDialogListener(
    private val onConfirmAction: () -> Unit,
    private val fragment: AddCartNewFragment
) : RedTipDialog.ConfirmCallback {

    override fun onCancel(dailog: RedTipDialog) {
        dailog.dismiss()
        // Cancel closes the whole screen, or does nothing if the fragment has no activity.
        fragment.activity?.finish()
    }

    override fun onConfirm(dailog: RedTipDialog, text: String?) {
        dailog.dismiss()
        onConfirmAction()
    }
}
