/*
 * Handles the buttons of an InvalidGoodsDialog for one checkout result. Both close the dialog;
 * cancel refreshes the billing page, while confirm either submits receipts or shows the changed
 * goods.
 */
package com.zenvidex.xstore.talrinor.home.ui.fragment

import com.zenvidex.xstore.talrinor.home.data.network.response.CheckoutResult
import com.zenvidex.xstore.talrinor.home.ui.dialog.InvalidGoodsDialog

class CheckoutDialogListener(
        private val result: CheckoutResult?,
        private val fragment: BillingFragment
) : InvalidGoodsDialog.ClickCallback {

    override fun onCancel(dailog: InvalidGoodsDialog) {
        dailog.dismiss()
        fragment.refreshPage()
    }

    override fun onConfirm(dailog: InvalidGoodsDialog) {
        dailog.dismiss()
        val changed = result?.changeGoods
        // A null result also lands here, so submitReceipts receives that null.
        if (changed.isNullOrEmpty()) {
            fragment.submitReceipts(result)
        } else {
            fragment.showChangedGoodsDialogStatic(result)
        }
    }
}
