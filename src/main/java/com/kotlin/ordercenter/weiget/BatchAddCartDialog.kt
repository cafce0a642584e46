/*
 * Shows a centered, non-cancelable dialog where the user picks a quantity with a plus/minus widget
 * and then confirms or cancels. create stores the callback and the starting text in companion
 * fields, inflates the layout, wires the buttons through initView and returns the dialog for the
 * caller to show. The buttons only forward to the callback, which receives the dialog and must
 * close it itself.
 */
package com.kotlin.ordercenter.weiget

import android.content.Context
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.widget.Button
import com.kotlin.base.common.AppSettings
import com.kotlin.base.widgets.AddSubUtilView
import com.kotlin.base.widgets.BaseDialog
import com.kotlin.business.utils.parseDoubleOrZero
import com.kotlin.ordercenter.R

/**
 * 批量加入购物车。
 */
class BatchAddCartDialog private constructor(context: Context?, themeResId: Int) : BaseDialog(context, themeResId) {
    interface BatchCallback {
        fun onConfirm(dialog: BatchAddCartDialog, text: String?)

        fun onCancel(dialog: BatchAddCartDialog)
    }

    companion object {
        var count: Int? = null
        var text: String? = ""
        var content: String? = ""
        private lateinit var mDialog: BatchAddCartDialog
        var callBack: BatchCallback? = null
        /**
         * content must be stored before initView runs, because initView reads it from the
         * companion and not from a parameter.
         */
        fun create(context: Context?, content: String?, callBack: BatchCallback?): BatchAddCartDialog {
            this.callBack = callBack
            this.content = content
            val mDialog = BatchAddCartDialog(context, R.style.commonDialog)
            // Clears the shared callback only if no later create call has replaced it, so closing
            // an older dialog keeps a newer dialog's callback in place.
            mDialog.setOnDismissListener { if (this.callBack === callBack) this.callBack = null }
            val inflate = (context?.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater)
                    .inflate(R.layout.layout_batch_add_cart_dailog, null)
            initView(mDialog, inflate)
            mDialog.setContentView(inflate)
            mDialog.setCancelable(false)
            mDialog.setCanceledOnTouchOutside(false)
            mDialog.window?.attributes?.gravity = Gravity.CENTER
            mDialog.window?.attributes?.dimAmount = 0.5F
            // Assigning the attributes back makes the window apply the gravity and dim changes.
            mDialog.window?.attributes = mDialog.window?.attributes
            return mDialog
        }

        private fun initView(dialog: BatchAddCartDialog, mRootView: View) {
            val addSubView = mRootView.findViewById<AddSubUtilView>(R.id.add_sub)
            addSubView.withContentConfig(decimalSigns = AppSettings.quantityDecimal)
            // Null or empty content leaves the widget at its own starting number.
            if (!content.isNullOrEmpty()) {
                addSubView.setCurrentNumber(content?.parseDoubleOrZero()!!)
            }
            mRootView.findViewById<Button>(R.id.confirm).setOnClickListener { onConfirmClick(dialog, addSubView, it) }
            mRootView.findViewById<Button>(R.id.cancel).setOnClickListener { onCancelClick(dialog, it) }
        }

        private fun onConfirmClick(dialog: BatchAddCartDialog, addSubView: AddSubUtilView, view: View) {
            callBack?.onConfirm(dialog, addSubView.getNumber().toString())
        }


        private fun onCancelClick(dialog: BatchAddCartDialog, view: View) {
            callBack?.onCancel(dialog)
        }

    }


}
