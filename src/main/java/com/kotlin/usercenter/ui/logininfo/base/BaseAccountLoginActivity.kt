/*
 * Base activity for login screens that listens on the app-wide event bus for an account-expired
 * event and answers it by showing a tip dialog whose confirm button routes to a contact-us page.
 * The subscription is keyed to this activity in onCreate and removed in onDestroy, so subclasses
 * that override either must call super. It also offers a route to the loading-data page.
 */
package com.kotlin.usercenter.ui.logininfo.base

import android.os.Bundle
import com.alibaba.android.arouter.launcher.ARouter
import com.kotlin.base.data.bus.AccountExpiredEvent
import com.kotlin.base.presenter.BasePresenter
import com.kotlin.base.rx.bus.Bus
import com.kotlin.base.rx.bus.addToBus
import com.kotlin.base.ui.activity.BaseMvpActivity
import com.kotlin.base.widgets.InputTipDialog

abstract class BaseAccountLoginActivity<T : BasePresenter<*>> : BaseMvpActivity<T>() {

    /**
     * 展示到期对话框
     */
    private fun showExpiredDialog() {
        InputTipDialog.create(
            this
                , "您的账号已到期，请联系购买"
                , callBack = ExpiredDialogCallback(),
                btnStyle = 1
        )
            .show()
    }

    /**
     * A nested class rather than an inner one, so it holds no reference to the activity and
     * navigates through the ARouter singleton.
     */
    class ExpiredDialogCallback : InputTipDialog.InputTipListener {
        override fun onConfirm(dailog: InputTipDialog, text: String?) {
            // The dialog is dismissed before routing away.
            dailog.dismiss()
            ARouter.getInstance().build("/altaRia/help/contactUs").navigation()
        }

        override fun onCancel(dailog: InputTipDialog) {
            dailog.dismiss()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Every expired event that arrives while the activity is alive opens another dialog;
        // nothing here stops repeats.
        Bus.bus.ofType(AccountExpiredEvent::class.java)
            .subscribe {
                showExpiredDialog()
            }
            .addToBus(this)
    }

    override fun onDestroy() {
        super.onDestroy()
        // Removal uses the same key, this, that addToBus registered with.
        Bus.removeSubscriptions(this)
    }

    fun openLoadingPage() {
        ARouter.getInstance().build("/main/home/LoadingDataActivity")
            .navigation()
    }

}
