/*
 * Builds a centred, dimmed dialog from layout_common_red_tip_dialog in one of two modes: a plain
 * tip that shows the title as text, or an input box whose content is handed back on confirm.
 * create stores its arguments in companion fields, makes the dialog and inflates the layout.
 * bindViews then reads those fields back to fill the views and wire the buttons to
 * ConfirmCallback. Because the fields live in the companion, every dialog shares them and each
 * create call overwrites them before binding. The constructor is private, so create is the way to
 * get an instance.
 */
package com.kotlin.base.widgets

import android.content.Context
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.TextView
import com.kotlin.base.R
import com.kotlin.base.common.BaseApplication
import com.kotlin.base.ext.setVisibleOrGone

class RedTipDialog private constructor(context: Context?, theme: Int) : BaseDialog(context, theme) {


    /**
     * create sets this to the title it was given. Nothing else in this class reads it.
     */
    var dialogTitle: String? = null

    companion object {

        /**
         * 3 keeps both buttons, 1 hides cancel and 2 hides confirm. Any other value, including
         * null, hides neither.
         */
        private var buttonStyle: Int? = null

        //标题
        private var title: String? = ""
        //内容
        private var content: String? = ""
        //确认按钮文字
        private var confirmText: String? = ""
        //取消按钮文字
        private var cancelText: String? = ""
        //提示文字
        private var hintContent: String? = null

        /**
         * setter title string
         *
         * @param string [String]
         */
        fun setTitle(string: String?) {
            title = string
        }

        fun getTitle(): String? {
            return title
        }

        /**
         * setter content [String]
         *
         * @param string [String]
         */
        fun setContent(string: String?) {
            content = string
        }

        /**
         * setter confirm text [String]
         *
         * @param string [String]
         */
        fun setConfirmText(string: String?) {
            confirmText = string
        }

        fun getConfirmText(): String? {
            return confirmText
        }

        /**
         * setter cancel text [String]
         *
         * @param string [String]
         */
        fun setCancelText(string: String?) {
            cancelText = string
        }

        fun getCancelText(): String? {
            return cancelText
        }

        /**
         * 设置按钮的样式
         * 3 两个按钮
         * 1 隐藏取消按钮
         * 2 隐藏确认按钮
         */
        fun setButtonStyle(style: Int?) {
            buttonStyle = style
        }

        fun getButtonStyle(): Int? {
            return buttonStyle
        }

        /**
         * 设置提示文字
         * @param hintContent 提示文字
         */
        fun setHintContent(hintContent: String?) {
            // The full path is needed because the parameter shadows the companion field of the
            // same name.
            com.kotlin.base.widgets.RedTipDialog.Companion.hintContent = hintContent
        }

        fun getHintContent(): String? {
            return hintContent
        }

        fun getContent(): String? {
            return content
        }

        /**
         * 绑定view数据
         *
         * @param dailog [RedTipDialog]
         * @param mRootView [View]
         */
        private fun bindViews(
            dailog: RedTipDialog, mRootView: View,
            isTipType: Boolean,
            maxLength: Int? = null,
            callBack: ConfirmCallback?
        ) {

            //提示文本
            val tipText = mRootView.findViewById<TextView>(com.kotlin.base.R.id.tip_text)
            //输入框布局
            val editView = mRootView.findViewById<View>(com.kotlin.base.R.id.ll_edit)
            //输入框
            val searchGoodsSch = mRootView.findViewById<EditText>(com.kotlin.base.R.id.search_goods_sch)
            //取消按钮
            val cancelBtn = mRootView.findViewById<Button>(com.kotlin.base.R.id.cancel)
            //确认按钮
            val confirmBtn = mRootView.findViewById<Button>(com.kotlin.base.R.id.confirm)
            val tvHint = mRootView.findViewById<TextView>(com.kotlin.base.R.id.tvHintContent)

            // A null text keeps the label defined in the layout.
            getCancelText()?.let { cancelBtn.text = it }
            getConfirmText()?.let { confirmBtn.text = it }
            // A given maxLength replaces the input box's filters with one LengthFilter. Null
            // leaves the layout's filters in place.
            maxLength?.let {
                searchGoodsSch?.filters =  arrayOf(android.text.InputFilter.LengthFilter(it))
            }
            // Content prefills the input box. Null or empty leaves the box as the layout has it.
            if (!getContent().isNullOrEmpty()) {
                searchGoodsSch.setText(getContent())
            }

            if (getHintContent().isNullOrEmpty()) {
                tvHint.visibility = View.GONE
            } else {
                tvHint.visibility = View.VISIBLE
                tvHint.text = getHintContent()
            }
            // Only the view for the chosen mode is made visible; the other keeps the visibility
            // set in the layout.
            if (isTipType) {//提示框类型
                tipText.setVisibleOrGone(true)
                confirmBtn.setOnClickListener { v -> onTipConfirmClick(callBack, dailog, v) }
                tipText.text = getTitle()
            } else {//有输入内容类型
                editView.setVisibleOrGone(true)
                // In input mode the title goes to a separate title view, not to tipText.
                mRootView.findViewById<TextView>(com.kotlin.base.R.id.title).text = getTitle()
                confirmBtn.setOnClickListener { v ->
                    onEditConfirmClick(searchGoodsSch, callBack, dailog, v)
                }
            }
            cancelBtn.setOnClickListener { v -> onCancelClick(callBack, dailog, v) }

            when (getButtonStyle()) {
                1 -> cancelBtn.setVisibleOrGone(false)
                2 -> confirmBtn.setVisibleOrGone(false)
            }
        }

        /**
         * 输入框类型的确定按钮
         *
         * @param searchGoodsSch [EditText]
         * @param callBack [ConfirmCallback]
         * @param dailog [RedTipDialog]
         * @param v [View]
         */
        private fun onEditConfirmClick(
            searchGoodsSch: EditText,
            callBack: ConfirmCallback?,
            dailog: RedTipDialog,
            v: View
        ) {
            // An empty box shows a toast and returns without calling back.
            if (searchGoodsSch.text.isNullOrEmpty()) {
                BaseApplication.context.showStoreToast("内容不能为空")
                return
            }
            // No click handler here dismisses the dialog. Closing it is left to the callback,
            // which receives the dialog for that.
            callBack?.onConfirm(dailog, searchGoodsSch.text?.toString())
        }

        /**
         * Tip类型的确定按钮
         *
         * @param callBack [ConfirmCallback]
         * @param dailog [RedTipDialog]
         * @param v [View]
         */
        private fun onTipConfirmClick(
            callBack: ConfirmCallback?,
            dailog: RedTipDialog,
            v: View
        ) {
            // Tip mode has no input, so the text passed is null.
            callBack?.onConfirm(dailog, null)
        }

        /**
         * 取消按钮
         *
         * @param callBack [ConfirmCallback]
         * @param dailog [RedTipDialog]
         * @param v [View]
         */
        private fun onCancelClick(
            callBack: ConfirmCallback?,
            dailog: RedTipDialog,
            v: View
        ) {
            callBack?.onCancel(dailog)
        }

        /**
         * 拼装view 对象
         *
         * @param context [Context]
         * @param title [String]
         * @param content [String]
         * @param isTipType [Boolean] 是否是纯提示类型
         * @param maxLength [Int] 需要输入时限制最大输入数
         * @param btnStyle [Int] 按钮样式
         * @param confirmString [String] 确定按钮文字
         * @param cancelString [String] 取消按钮文字
         * @param canceledOnTouchOutside [Boolean] 点击外部是否消散
         * @param callBack [ConfirmCallback]
         * @return [RedTipDialog]
         */
        fun create(
            context: Context?,
            title: String? = "",
            content: String? = null,
            callBack: ConfirmCallback?,
            isTipType: Boolean = false,
            maxLength: Int? = null,
            btnStyle: Int? = 3,
            confirmString: String? = null,
            cancelString: String? = null,
            hintContent: String? = null,
            canceledOnTouchOutside: Boolean = false
        ): RedTipDialog {
            // Every field is overwritten, including with nulls, so values from an earlier create
            // never carry over.
            setTitle(title)
            setContent(content)
            setButtonStyle(btnStyle)
            setConfirmText(confirmString)
            setCancelText(cancelString)
            setHintContent(hintContent)
            // instantiate the dialog with the custom Theme
            val dialog = RedTipDialog(context, R.style.commonDialog)
            dialog.dialogTitle=title
            // inflate the layout
            val layout =
                (context?.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater).inflate(
                    R.layout.layout_common_red_tip_dialog,
                    null
                )
            // Binding runs before setContentView and reads the fields just set above.
            bindViews(dialog, layout,isTipType,maxLength, callBack)
            dialog.setContentView(layout)
            // One flag drives both settings. With the default false, neither the back key nor a
            // touch outside closes the dialog.
            dialog.setCancelable(canceledOnTouchOutside)
            dialog.setCanceledOnTouchOutside(canceledOnTouchOutside)
            dialog.window?.attributes?.gravity = Gravity.CENTER
            // The attributes are read back and reassigned so the window applies the changed
            // gravity and dim amount.
            val lp = dialog.window?.attributes
            lp?.dimAmount = 0.5f
            dialog.window?.attributes = lp
            return dialog
        }

    }


    /**
     * Callback to activity when confirm or cancel button is pressed
     */
    interface ConfirmCallback {
        /**
         * text is the input box's content in input mode and null in tip mode.
         */
        fun onConfirm(dailog: RedTipDialog, text: String?)

        fun onCancel(dailog: RedTipDialog)
    }

    fun setConfirmButtonText(name:String){
        // Replaces the confirm label set by bindViews on a dialog already built by create.
        findViewById<Button>(R.id.confirm)?.text = name
    }
}
