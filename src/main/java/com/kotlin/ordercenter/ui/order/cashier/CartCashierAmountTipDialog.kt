/*
 * Shows a popup that explains the cashier amount. BasePopupWindow inflates the popup from the
 * layout returned by onCreateContentView. The init block wires the close image so that a tap
 * dismisses the popup. Show and dismiss slide the popup vertically over a shared duration.
 */
package com.kotlin.ordercenter.ui.order.cashier

import android.content.Context
import android.view.View
import android.view.animation.Animation
import android.widget.ImageView
import com.kotlin.ordercenter.R
import razerdp.basepopup.BasePopupWindow

/**
 * 出纳金额说明提示框
 * */
class CartCashierAmountTipDialog(context: Context?) :
    BasePopupWindow(context) {

    var closeButton: ImageView? = null

    init {
        closeButton = findViewById(R.id.imageClose)
        // The companion helper receives the dialog itself, so the listener can call dismiss on the
        // right instance.
        closeButton?.setOnClickListener { onCloseClick(this, it) }
    }

    override fun onCreateContentView(): View {
        return createPopupById(R.layout.layout_cashier_amount_tip_dialog)
    }


    override fun onCreateShowAnimation(): Animation {

        // Slides vertically from 1f to 0f on show; dismiss reverses it over the same duration.
        return getTranslateVerticalAnimation(1f, 0f, animationTime2)
    }

    override fun onCreateDismissAnimation(): Animation {
        return getTranslateVerticalAnimation(0f, 1f, animationTime2)
    }

    companion object {

        /**
         * Both animations read this duration, so changing it changes show and dismiss together.
         */
        private val animationTime2: Int
            get() = 300 * 1

        private fun onCloseClick(dialog: CartCashierAmountTipDialog, view: View) {
            dialog.dismiss()
        }
    }
}
