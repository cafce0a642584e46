/*
 * Shows a popup that explains the cashier business date. The layout comes from
 * onCreateContentView. The init block wires the close image to dismiss the popup and fills the
 * tips text with HTML-styled content. Show and dismiss slide the popup vertically with one shared
 * duration.
 */
package com.kotlin.ordercenter.ui.order.cashier

import android.content.Context
import android.text.Html
import android.view.View
import android.view.animation.Animation
import android.widget.ImageView
import android.widget.TextView
import com.kotlin.ordercenter.R
import razerdp.basepopup.BasePopupWindow

/**
 * 出纳业务日期说明提示框
 * */
class CartCashierBusinessDateTipDialog(context: Context?) :
    BasePopupWindow(context) {

    var closeButton: ImageView? = null

    init {
        closeButton = findViewById(R.id.imageClose)
        closeButton?.setOnClickListener { onCloseClick(this, it) }

        // The safe call skips the text setup if the layout has no tvTips view.
        findViewById<TextView>(R.id.tvTips)?.apply {
            // Html.fromHtml turns the b and font tags into styled spans, so the marked phrase
            // shows bold in the given colour.
            text = Html.fromHtml("业务日期指业务实际发生的日期。业务日期只能用于打印和查看。报表相关统计<b><font color='#FF191919'>不根据</font></b>业务日期进行统计。")
        }
    }

    override fun onCreateContentView(): View {
        return createPopupById(R.layout.layout_cashier_business_date_tip_dialog)
    }


    override fun onCreateShowAnimation(): Animation {

        // The popup enters from 1f to 0f, and dismiss runs 0f to 1f, which reverses it.
        return getTranslateVerticalAnimation(1f, 0f, animationTime3)
    }

    override fun onCreateDismissAnimation(): Animation {
        return getTranslateVerticalAnimation(0f, 1f, animationTime3)
    }

    companion object {
        private val animationTime3: Int
            get() = 300 * 1

        private fun onCloseClick(dialog: CartCashierBusinessDateTipDialog, view: View) {
            dialog.dismiss()
        }
    }
}
