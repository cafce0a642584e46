/*
 * Three extension functions show the same RedTipDialog confirm prompt on cart, order or general
 * activities. They differ only in receiver type. Each one wires confirm to run the caller's
 * callback and then dismiss, and wires cancel to dismiss only.
 */
package com.kotlin.ordercenter.util

import com.kotlin.base.ui.activity.BaseActivity
import com.kotlin.base.widgets.RedTipDialog
import com.kotlin.ordercenter.ui.cart.base.BaseCartMvpActivity
import com.kotlin.ordercenter.ui.order.base.BaseOrderMvpActivity

/**
 * 订单/购物车流程里常见的确认弹窗。
 */
fun BaseCartMvpActivity.showCartConfirmDialog(
    tip: String,
    method: () -> Unit
) {
    RedTipDialog.create(
        this,
        tip,
        null,
        object :
            RedTipDialog.ConfirmCallback {
            override fun onConfirm(dailog: RedTipDialog, text: String?) {
                // 确认后执行回调并关闭弹窗。
                method()
                // Dismiss comes after method(), so an exception from the callback leaves the
                // dialog showing.
                dailog.dismiss()
            }

            // Cancelling never calls method.
            override fun onCancel(dailog: RedTipDialog) {
                dailog.dismiss()
            }
        },
        true
    ).show()
}

/**
 * Same dialog as showCartConfirmDialog, with a BaseOrderMvpActivity as the context.
 */
fun BaseOrderMvpActivity.showOrderConfirmDialog(
    tip: String,
    method: () -> Unit
) {
    RedTipDialog.create(
        this,
        tip,
        null,
        object :
            RedTipDialog.ConfirmCallback {
            override fun onConfirm(dailog: RedTipDialog, text: String?) {
                // 确认后执行回调并关闭弹窗。
                method()
                dailog.dismiss()
            }

            override fun onCancel(dailog: RedTipDialog) {
                dailog.dismiss()
            }
        },
        true
    ).show()
}

/**
 * Same dialog again for any BaseActivity receiver.
 */
fun BaseActivity.showConfirmDialog(
    tip: String,
    method: () -> Unit
) {
    RedTipDialog.create(
        this,
        tip,
        null,
        object :
            RedTipDialog.ConfirmCallback {
            override fun onConfirm(dailog: RedTipDialog, text: String?) {
                // 确认后执行回调并关闭弹窗。
                method()
                dailog.dismiss()
            }

            override fun onCancel(dailog: RedTipDialog) {
                dailog.dismiss()
            }
        },
        true
    ).show()
}
