/*
 * Builds a non-cancelable, centered, dimmed dialog with a quantity stepper and confirm and cancel
 * buttons, and returns it unshown, so the caller must call show() on it. show() stores the
 * callback and the initial text in companion fields, inflates the layout and hands it to initView.
 * initView connects the buttons to whatever callback is stored when a button is clicked.
 */
package com.kotlin.purchaseorder.weiget

import android.content.Context
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.widget.Button
import com.kotlin.base.common.AppSettings
import com.kotlin.base.widgets.AddSubUtilView
import com.kotlin.base.widgets.BaseDialog
import com.kotlin.business.utils.parseDoubleOrZero
import com.kotlin.purchaseorder.R

class BatchAddCartDialog : BaseDialog {


    companion object {

        /**
         * These are companion fields, so each show() overwrites the callback and content
         * of any earlier dialog.
         */
        var mCallBack: ConfirmCallback? = null

        var number: Int? = null
        var hint: String? = ""
        var content: String? = ""

        private lateinit var mDialog: BatchAddCartDialog

        fun show(context: Context?, content: String?, callback: ConfirmCallback?): BatchAddCartDialog {
            mCallBack = callback
            this.content = content
            val mDialog = BatchAddCartDialog(context, R.style.commonDialog)
            // Clears the shared callback on dismiss only if no later show() has replaced it, so
            // dismissing an older dialog keeps a newer dialog's callback in place.
            mDialog.setOnDismissListener { if (mCallBack === callback) mCallBack = null }
            val inflater = context?.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
            val mRootView = inflater.inflate(R.layout.p_layout_batch_add_cart_dailog, null)
            initView(mDialog, mRootView)
            mDialog.setContentView(mRootView)
            // Back presses and outside touches are ignored, so the dialog closes only when code
            // dismisses it, as both callbacks in the order view do.
            mDialog.setCancelable(false)
            mDialog.setCanceledOnTouchOutside(false)
            var dialogWindow = mDialog.window
            val lp = dialogWindow?.attributes
            lp?.gravity = Gravity.CENTER // 显示在中间
            dialogWindow = mDialog.window
            val wlp = dialogWindow?.attributes
            wlp?.dimAmount = 0.5f
            // Assigning the attributes back makes the window apply the changed dim amount.
            mDialog.window?.attributes = wlp
            return mDialog
        }

        private fun initView(dailog: BatchAddCartDialog, mRootView: View) {
            val addSub = mRootView.findViewById<AddSubUtilView>(R.id.add_sub).apply {
                withContentConfig(AppSettings.quantityDecimal)
            }
            // With null or empty content the stepper keeps its own starting value; otherwise
            // parseDoubleOrZero turns the text into the starting number.
            if (!content.isNullOrEmpty()) {
                addSub.setCurrentNumber(content?.parseDoubleOrZero()!!)
            }
            mRootView.findViewById<Button>(R.id.confirm).setOnClickListener {
                // The callback receives the stepper's current number as text and is expected to
                // dismiss the dialog itself.
                mCallBack?.onConfirm(dailog, addSub.getNumber().toString())
            }
            mRootView.findViewById<Button>(R.id.cancel).setOnClickListener {
                mCallBack?.onCancel(dailog)
            }
        }
    }


    interface ConfirmCallback {
        fun onConfirm(dailog: BatchAddCartDialog, text: String?)
        fun onCancel(dailog: BatchAddCartDialog)
    }


    private constructor(context: Context?, themeResId: Int) : super(context, themeResId)


}
