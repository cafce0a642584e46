/*
 * Builds a centred dialog that back presses and outside taps cannot close. It either shows a title
 * as a prompt or shows a text field, and it reports button presses to an InputTipListener. create
 * copies its text arguments into the companion's shared fields and inflates the layout. bindViews
 * then reads those fields back to fill the views and wire the buttons to the three handle methods.
 * Each create call overwrites what the previous one stored, although an earlier dialog keeps the
 * text already bound to it. The handlers pass the dialog to the listener without dismissing it.
 */
package com.kotlin.base.widgets

import android.content.Context
import android.text.InputFilter
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.TextView
import com.kotlin.base.R
import com.kotlin.base.common.BaseApplication
import com.kotlin.base.ext.setVisibleOrGone

/**
 * 描述:通用输入弹窗
 *
 */
open class InputTipDialog(context: Context?, theme: Int) : BaseDialog(context, theme) {

    companion object InputTipDialogBuilder {

        var textHint: String? = null

        var content: String? = null

        var title: String? = ""

        var confirmString: String? = ""

        var cancelString: String? = ""

        /**
         * A value of 1 hides cancel and 2 hides confirm. Any other value, including create's
         * default 3 and null, keeps both buttons.
         */
        var btnStyle: Int? = null

        var hintContent: String? = null

        fun create(
            context: Context?,
            title: String? = "",
            content: String? = null,
            callBack: InputTipListener?,
            isTipType: Boolean = true,
            confirmString: String? = null,
            cancelString: String? = null,
            textHint: String? = null,
            maxLength: Int? = null,
            btnStyle: Int? = 3,
            hintContent: String? = null
        ): InputTipDialog {
            // These assignments must come before bindViews, because it reads the companion fields
            // rather than the arguments.
            InputTipDialogBuilder.title = title
            InputTipDialogBuilder.content = content
            InputTipDialogBuilder.textHint = textHint
            InputTipDialogBuilder.btnStyle = btnStyle
            InputTipDialogBuilder.confirmString = confirmString
            InputTipDialogBuilder.cancelString = cancelString
            InputTipDialogBuilder.hintContent = hintContent
            val dailog = InputTipDialog(context, R.style.commonDialog)
            val layout = context?.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
            val mRootView = layout.inflate(R.layout.layout_commom_blue_tip_dialog, null)
            bindViews(dailog, mRootView, isTipType, maxLength, callBack)
            dailog.setContentView(mRootView)
            // Because back and outside taps are blocked, the buttons and the listener are the only
            // way to close the dialog.
            dailog.setCancelable(false)
            dailog.setCanceledOnTouchOutside(false)
            val window = dailog.window
            val params = window?.attributes
            params?.gravity = Gravity.CENTER
            // The attributes are assigned back so the window applies the 0.5 dim behind the
            // dialog.
            val lp = dailog.window?.attributes
            lp?.dimAmount = 0.5f
            dailog.window?.attributes = lp
            return dailog
        }

        /**
         * bindView
         * @param mRootView
         */
        private fun bindViews(
            dailog: InputTipDialog,
            mRootView: View,
            isTipType: Boolean,
            maxLength: Int?,
            callBack: InputTipListener?,
        ) {
            val tipText = mRootView.findViewById<TextView>(R.id.tip_text)
            val llEdit = mRootView.findViewById<View>(R.id.ll_edit)
            val etSearch = mRootView.findViewById<EditText>(R.id.search_goods_sch)
            val cancel = mRootView.findViewById(R.id.cancel) as Button
            val confirm = mRootView.findViewById(R.id.confirm) as Button
            val tvHintContent = mRootView.findViewById(R.id.tvHintContent) as TextView
            // A null label leaves the layout's own button text in place.
            cancelString?.let {
                cancel.text = it
            }
            confirmString?.let {
                confirm.text = it
            }
            // This assignment replaces any filters already on the field, and the filter also
            // applies to the setText below. With maxLength 5 and content "abcdefg", the field
            // shows "abcde".
            maxLength?.let {
                etSearch?.filters = arrayOf(InputFilter.LengthFilter(it))
            }
            // A null or empty hint or content leaves the layout's hint and an empty field.
            if (textHint.isNullOrEmpty().not()) {
                etSearch.hint = textHint
            }
            if (content.isNullOrEmpty().not()) {
                etSearch.setText(content)
            }
            if (hintContent.isNullOrEmpty()) {
                tvHintContent.visibility = View.GONE
            } else {
                tvHintContent.visibility = View.VISIBLE
                tvHintContent.text = hintContent
            }
            // Tip mode shows the title in tip_text and confirms with a null text. Edit mode shows
            // ll_edit, puts the title in textView and confirms through the empty-text check.
            if (isTipType) {
                tipText.setVisibleOrGone(true)
                confirm.setOnClickListener {
                    handleTipConfirm(callBack, dailog, it)
                }
                tipText.text = title
            } else {
                llEdit.setVisibleOrGone(true)
                (mRootView.findViewById(R.id.textView) as TextView).text = title
                confirm.setOnClickListener {
                    handleEditConfirm(etSearch, callBack, dailog, it)
                }
            }
            cancel.setOnClickListener {
                handleCancelClick(callBack, dailog, it)
            }
            when (btnStyle) {
                1 -> {
                    cancel.setVisibleOrGone(false)
                }
                2 -> {
                    confirm.setVisibleOrGone(false)
                }
            }
        }

        private fun handleTipConfirm(callBack: InputTipListener?, dailog: InputTipDialog, view: View) {
            callBack?.onConfirm(dailog, null)
        }

        private fun handleEditConfirm(
            etSearch: EditText,
            callBack: InputTipListener?,
            dailog: InputTipDialog,
            view: View,
        ) {
            // An empty field shows a toast and returns without calling the listener, so the dialog
            // stays open.
            if (etSearch.text.isNullOrEmpty()) {
                BaseApplication.context.showStoreToast("内容不能为空")
                return
            }
            // The listener receives the field's current text, which at this point is never empty.
            callBack?.onConfirm(dailog, etSearch.text?.toString())
        }

        private fun handleCancelClick(callBack: InputTipListener?, dailog: InputTipDialog, view: View) {
            callBack?.onCancel(dailog)
        }
    }

    interface InputTipListener {
        /**
         * 取消
         * @param dailog dialog
         */
        fun onCancel(dailog: InputTipDialog)

        /**
         * 确定
         * @param dailog dialog
         */
        fun onConfirm(dailog: InputTipDialog, text: String?)
    }
}
