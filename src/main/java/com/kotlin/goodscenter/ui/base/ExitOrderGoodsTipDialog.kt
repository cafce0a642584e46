/*
 * Builds a centred tip dialog that lists numbered single-line messages with a confirm button and,
 * optionally, a cancel button. create stores its arguments in the companion, builds the dialog and
 * inflates its layout. It then fills the tips and wires the buttons in bindViews, and finally sets
 * the content view and the window options. Button clicks go to TipDialogCallBack along with the
 * dialog itself. Nothing in this code dismisses the dialog, so closing it is left to the callback.
 */
package com.kotlin.goodscenter.ui.base

import android.content.Context
import android.text.TextUtils
import android.util.TypedValue
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.widget.Button
import android.widget.LinearLayout
import android.widget.TextView
import com.kotlin.base.ext.setVisibleOrGone
import com.kotlin.base.utils.DisplayUtils
import com.kotlin.base.widgets.BaseDialog
import com.kotlin.goodscenter.R

/**
 * 提示弹窗
 */
class ExitOrderGoodsTipDialog private constructor(context: Context?, themeResID: Int) : BaseDialog(context, themeResID) {
    /**
     * Both methods receive the dialog that was clicked, so the caller can dismiss it. Back presses
     * and outside touches are disabled in create, so the buttons are the only way out.
     */
    interface TipDialogCallBack {
        fun onCancel(dailog: ExitOrderGoodsTipDialog)
        fun onConfirm(dailog: ExitOrderGoodsTipDialog)
    }

    /**
     * All fields live in the companion, so every dialog shares them, and each create() overwrites
     * them. Each dialog's buttons keep the callback that was set when that dialog was built.
     */
    companion object Builder {
        private var callBack: TipDialogCallBack? = null
        private var contents: ArrayList<String>? = null
        private var btnCount: Int? = null
        private var tipTitle: String? = ""

        fun getTipTitle(): String? {
            return tipTitle
        }

        fun setTipTitle(tipTitle: String?) {
            this.tipTitle = tipTitle
        }

        fun getBtnCount(): Int? {
            return btnCount
        }

        fun setBtnCount(btnCount: Int?) {
            this.btnCount = btnCount
        }

        fun getCallBack(): TipDialogCallBack? {
            return callBack
        }

        fun setCallBack(callBack: TipDialogCallBack?) {
            this.callBack = callBack
        }

        fun getContents(): ArrayList<String>? {
            return contents
        }

        fun setContents(contents: ArrayList<String>?) {
            this.contents = contents
        }

        private fun createTipView(tips: String, context: Context): TextView {
            val tv = TextView(context)
            // The dimension is already in pixels, so COMPLEX_UNIT_PX keeps it from being scaled
            // again.
            tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, DisplayUtils.getDimensionPixels(context, R.dimen.dp_14).toFloat())
            tv.maxLines = 1
            // With maxLines 1, a long tip is cut off with an ellipsis at the end instead of
            // wrapping.
            tv.ellipsize = TextUtils.TruncateAt.END
            tv.text = tips
            tv.setTextColor(context.resources.getColor(R.color.theme_color_text_level_2_33))
            val layoutParams = LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT
            )
            tv.layoutParams = layoutParams
            return tv
        }

        /**
         * 绑定view
         */
        private fun bindViews(dailog: ExitOrderGoodsTipDialog, mRootView: View, content: ArrayList<String>?) {
            val tipsLayout: LinearLayout = mRootView.findViewById(R.id.tips_layout)
            if (content != null) {
                var i = 0
                val len = content.size - 1
                // Walks indexes 0 to size-1. An empty list gives len = -1, so no tips are added.
                while (i <= len) {
                    // Numbering starts at 1, so ["Save", "Quit"] becomes "1.Save" and "2.Quit".
                    val str = (i + 1).toString() + "." + content[i]
                    val tv: View = createTipView(str, dailog.context)
                    tipsLayout.addView(tv)
                    i++
                }
            }
            val cb = getCallBack()
            // If the callback is null, the buttons still show, but clicking them does nothing.
            mRootView.findViewById<Button>(R.id.confirm).setOnClickListener({ v -> cb?.onConfirm(dailog) })
            mRootView.findViewById<Button>(R.id.cancel).setOnClickListener({ v -> cb?.onCancel(dailog) })
            // Only a count of exactly 1 hides cancel. Null, 0, 2 or any other value keeps both
            // buttons.
            if (getBtnCount() != null && getBtnCount() == 1) {
                // a single button: hide cancel
                mRootView.findViewById<Button>(R.id.cancel).setVisibleOrGone(false)
            }
        }

        /**
         * btnCount defaults to 2, which shows both buttons. The context must not be null, because
         * a null result cannot be cast to LayoutInflater and the cast throws.
         */
        fun create(context: Context?, content: ArrayList<String>?, callBack: TipDialogCallBack?, btnCount: Int? = 2): ExitOrderGoodsTipDialog {
            setCallBack(callBack)
            setContents(content)
            setBtnCount(btnCount)
            val dialog =
                ExitOrderGoodsTipDialog(context, R.style.commonDialog)
            val view =
                (context?.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater).inflate(
                    R.layout.layout_exit_order_goods_tip_dialog, null
                )
            // Tips and listeners are added to the inflated view before it becomes the dialog's
            // content.
            bindViews(dialog, view, content)
            dialog.setContentView(view)
            // With these two settings, the back key and outside touches cannot close the dialog.
            dialog.setCancelable(false)
            dialog.setCanceledOnTouchOutside(false)
            dialog.window?.attributes?.gravity = Gravity.CENTER
            val lp = dialog.window?.attributes
            lp?.dimAmount = 0.5f
            // Assigning the attributes back to the window applies the 0.5 dim and the centre
            // gravity set above.
            dialog.window?.attributes = lp
            return dialog
        }
    }
}
