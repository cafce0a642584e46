/*
 * Handles the buttons of the account-expired dialog: both buttons close it, and only confirm then
 * opens the contact-us page through ARouter.
 */
package com.zenvidex.xstore.ui.home.activity

import com.alibaba.android.arouter.launcher.ARouter
import com.kotlin.base.widgets.CommonDialog

class ContactUsDialogListener : CommonDialog.CommonDialogListener {
    override fun onConfirm(dailog: CommonDialog, text: String?) {
        dailog.dismiss()
        ARouter.getInstance().build("/altaRia/help/contactUs")
                .navigation()
    }

    override fun onCancel(dailog: CommonDialog) {
        dailog.dismiss()
    }
}
