/*
 * Builds a centred message dialog that back presses and outside taps cannot close, with a title, a
 * scrollable body and up to two buttons. It reports button presses to an OrgTipListener. create
 * stores the listener, title, content and button type in the companion, keeps the new dialog in
 * mDialog, and lets bindViews fill the views from those stored values. Because this state is
 * shared, updateName can only relabel the most recent dialog. The button handlers read the shared
 * listener when pressed, so an earlier dialog's buttons call whichever listener the latest create
 * stored.
 */
package com.kotlin.base.widgets

import android.content.Context
import android.graphics.Typeface
import android.text.method.ScrollingMovementMethod
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.widget.Button
import android.widget.TextView
import com.kotlin.base.R
import com.kotlin.base.ext.setVisibleOrGone

class OrgTipDialog private constructor(context: Context?, theme: Int) : BaseDialog(context, theme) {

    companion object OrgTipDialogBuilder {
        var listener: OrgTipListener? = null

        var title: String? = ""
        var content: String? = ""
        /**
         * create sets this field, so calling updateName before any create throws because the
         * lateinit value is still unset.
         */
        private lateinit var mDialog: OrgTipDialog
        /**
         * A value of 1 hides confirm and 2 hides cancel, the reverse of InputTipDialog's btnStyle.
         * The default 0 and any other value keep both buttons.
         */
        var btnType: Int? = null
        var name: String = ""

        fun create(
            context: Context?,
            title: String? = "",
            content: String?,
            callBack: OrgTipListener?,
            isTipType: Boolean = false,
            btnType: Int? = 0,
            boldTitle: Boolean = false
        ): OrgTipDialog {
            listener = callBack
            OrgTipDialogBuilder.title = title
            OrgTipDialogBuilder.content = content
            OrgTipDialogBuilder.btnType = btnType
            mDialog = OrgTipDialog(context, R.style.commonDialog)
            val layout =
                context?.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
            val mRootView = layout.inflate(R.layout.layout_common_org_tip_dialog, null)
            bindViews(mDialog, mRootView, isTipType, boldTitle)
            mDialog.run {
                setContentView(mRootView)
                setCancelable(false)
                setCanceledOnTouchOutside(false)
                window?.attributes?.gravity = Gravity.CENTER
            }

            // The attributes are assigned back so the window applies the 0.5 dim behind the
            // dialog.
            val lp = mDialog.window?.attributes
            lp?.dimAmount = 0.5f
            mDialog.window?.attributes = lp
            return mDialog
        }

        /**
         * Changes the confirm label of the dialog from the last create. An empty name is stored
         * but leaves the label as it is.
         */
        fun updateName(name: String) {
            OrgTipDialogBuilder.name = name
            val confirm = mDialog.findViewById(R.id.confirm) as Button?
            confirm?.let {
                if (OrgTipDialogBuilder.name.isNotEmpty()) {
                    confirm.text = OrgTipDialogBuilder.name
                }
            }
        }

        /**
         * bindView
         * @param mRootView
         */
        private fun bindViews(
            dailog: OrgTipDialog,
            mRootView: View,
            isTipType: Boolean,
            boldTitle: Boolean
        ) {
            val tipText = mRootView.findViewById<TextView>(R.id.tip_text)
            val tipContent = mRootView.findViewById(R.id.tip_content) as TextView?
            val confirm = mRootView.findViewById(R.id.confirm) as Button?
            if (boldTitle) {
                tipText.typeface = Typeface.defaultFromStyle(Typeface.BOLD)
            }
            // Lets content longer than the text view scroll inside it.
            tipContent?.movementMethod = ScrollingMovementMethod.getInstance()
            // Null or empty content leaves the layout's own body text.
            if (content.isNullOrEmpty().not() && tipContent != null) {
                tipContent.text = content
            }
            // Tip mode shows the title and hides the body. Otherwise the body is shown and the
            // title is set, but the title's visibility is left as the layout has it.
            if (isTipType) {
                tipText?.setVisibleOrGone(true)
                tipText?.text = title
                tipContent?.setVisibleOrGone(false)
            } else {
                tipContent?.setVisibleOrGone(true)
                tipText?.text = title
            }
            confirm?.setOnClickListener {
                handleConfirmClick(dailog, it)
            }
            val cancel = mRootView.findViewById(R.id.cancel) as Button
            cancel.setOnClickListener {
                handleCancelClick(dailog, it)
            }
            when (btnType) {
                1 -> {
                    confirm?.setVisibleOrGone(false)
                }
                2 -> {
                    cancel.setVisibleOrGone(false)
                }
            }
        }

        private fun handleConfirmClick(dailog: OrgTipDialog, view: View) {
            listener?.onConfirm(dailog)
        }

        private fun handleCancelClick(dailog: OrgTipDialog, view: View) {
            listener?.onCancel(dailog)
        }

    }

    interface OrgTipListener {
        /**
         * 取消
         * @param dailog dialog
         */
        fun onCancel(dailog: OrgTipDialog)

        /**
         * 确定
         * @param dailog dialog
         */
        fun onConfirm(dailog: OrgTipDialog, text: String? = null)
    }
}
