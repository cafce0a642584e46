/*
 * Builds a centred dialog that cannot be cancelled, with a plus/minus number control for entering
 * a quantity, prefilled from a string. createDialog stores the string in the companion, creates
 * the dialog and inflates the layout. It then lets setupViews configure the control before the
 * content view is set. Confirm hands the control's number to the callback as text, and cancel
 * calls onCancel; neither closes the dialog, so the callback has to. Each dialog keeps its own
 * callback, while the prefill text and the last created dialog live in the shared companion.
 */
package com.kotlin.business.ui.weiget

import android.content.Context
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.widget.Button
import com.kotlin.base.common.AppSettings
import com.kotlin.base.widgets.AddSubUtilView
import com.kotlin.base.widgets.BaseDialog
import com.kotlin.business.R
import com.kotlin.business.utils.parseDoubleOrZero

/**
 * 自定义加减号 输入数量弹窗
 */
class InputDialog private constructor(context: Context?, theme: Int) : BaseDialog(context, theme) {

    /**
     * All of this state is shared by every InputDialog. Each createDialog call replaces content;
     * each dialog's buttons use the callback it was created with.
     */
    companion object {
        /**
         * Replaced on each createDialog call, so it refers only to the most recently created
         * dialog.
         */
        private lateinit var mDialog: InputDialog
        var defaultNumber: Int? = null
        var initialValue: String? = ""
        var content: String? = ""

        fun createDialog(context: Context?, content: String?, callBack: InputCallback?): InputDialog {
            // Must be stored before setupViews runs, since setupViews reads this shared field
            // rather than a parameter.
            this.content = content
            mDialog = InputDialog(context, R.style.commonDialog)
            mDialog.ownCallback = callBack
            val mInflater = context?.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
            val mRootView = mInflater.inflate(R.layout.layout_input_dailog, null)
            setupViews(mDialog, mRootView)
            mDialog.setContentView(mRootView)
            mDialog.setCancelable(false)
            mDialog.setCanceledOnTouchOutside(false)
            val layoutParams = mDialog.window?.attributes
            layoutParams?.gravity = Gravity.CENTER
            val dimParams = mDialog.window?.attributes
            dimParams?.dimAmount = 0.5f
            mDialog.window?.attributes = dimParams
            return mDialog
        }

        private fun setupViews(dailog: InputDialog, mRootView: View) {
            val addSub = mRootView.findViewById<AddSubUtilView>(R.id.add_sub)
            // The control is given AppSettings.quantityDecimal before any prefill number is set.
            addSub.withContentConfig(AppSettings.quantityDecimal)
            // With null or empty content the control keeps its own starting number; otherwise
            // parseDoubleOrZero turns, for example, "3.5" into 3.5.
            if (!content.isNullOrEmpty()){
                val initNumber = content?.parseDoubleOrZero()!!
                addSub.setCurrentNumber(initNumber)
            }
            mRootView.findViewById<Button>(R.id.confirm).setOnClickListener { v -> onConfirmClicked(dailog, addSub, v) }
            mRootView.findViewById<Button>(R.id.cancel).setOnClickListener { v -> onCancelClicked(dailog, v) }
        }

        private fun onConfirmClicked(dailog: InputDialog, addSub: AddSubUtilView, v: View) {
            if (dailog.ownCallback != null) {
                dailog.ownCallback!!.onConfirm(dailog, addSub.getNumber().toString())
            }
        }

        private fun onCancelClicked(dailog: InputDialog, v: View) {
            if (dailog.ownCallback != null) {
                dailog.ownCallback!!.onCancel(dailog)
            }
        }
    }

    /**
     * Set by createDialog right after construction and read at click time; if it is null, both
     * buttons do nothing.
     */
    private var ownCallback: InputCallback? = null

    interface InputCallback {
        fun onConfirm(dailog: InputDialog, text: String?)
        fun onCancel(dailog: InputDialog)
    }

}
