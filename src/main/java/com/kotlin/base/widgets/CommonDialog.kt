/*
 * Builds a centred, non-cancelable confirm dialog in either a tip mode or a text-input mode. build
 * stores its arguments in companion fields and creates the dialog, then bindViews reads those
 * fields to fill the inflated layout and wire the buttons. The settings and listener are shared
 * companion state, so each build replaces them, and button clicks on any dialog reach whichever
 * listener the latest build set. The dialog never dismisses itself, so the listener must do it.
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

open class CommonDialog(context:Context?, theme:Int): BaseDialog(context,theme) {

    companion object {
        /**
         * Reassigned on every build, so only the most recent dialog is held here.
         */
        private lateinit var mDialog: CommonDialog

        var buttonStyle: Int? = null
        var listener: CommonDialogListener? = null
        var cancelText: String? = ""
        var confirmText: String? = ""
        var title: String? = ""
        var content: String? = null
        var textHint: String? = null
        var hintContent: String? = null

        /**
         * isTipType picks tip mode, where confirm sends null text, or input mode, where confirm
         * requires non-empty input. btnStyle 1 hides cancel, 2 hides confirm, and any other value
         * shows both.
         */
        fun build(
            context: Context?,
            title: String? = "",
            content: String? = null,
            callBack: CommonDialogListener?,
            isTipType: Boolean = true,
            confirmString: String? = null,
            cancelString: String? = null,
            textHint: String? = null,
            maxLength:Int? = null,
            btnStyle:Int? =3,//1表示不显示左边，2表示不显示右边，3表示显示左边右边
            hintContent: String? = null
        ): CommonDialog {
            // These fields must be set before bindViews runs, because bindViews reads them rather
            // than its own parameters.
            this.listener = callBack
            this.title = title
            this.content = content
            this.textHint = textHint
            this.buttonStyle = btnStyle
            this.confirmText = confirmString
            this.cancelText = cancelString
            this.hintContent = hintContent

            mDialog = CommonDialog(context, R.style.commonDialog)
            // A null context has already thrown in the BaseDialog constructor above, so this cast
            // only runs with a real context.
            val inflater = context?.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
            val loadingLayerView = inflater.inflate(R.layout.layout_commom_blue_dark_tip_dialog, null)

            bindViews(mDialog, loadingLayerView, isTipType,maxLength)

            mDialog.setContentView(loadingLayerView)
            // The back key and outside touches cannot close it, so the buttons are the only way
            // out.
            mDialog.setCancelable(false)
            mDialog.setCanceledOnTouchOutside(false)
            var params = mDialog.window?.attributes
            params?.gravity = Gravity.CENTER
            // Window.getAttributes returns the window's own params object, so the gravity set
            // above is included when params1 is assigned back and both changes are applied.
            var params1 = mDialog.window?.attributes
            //背景颜色
            params1?.dimAmount = 0.5f
            mDialog.window?.attributes = params1

            return mDialog
        }

        private fun onCancelClick(dailog: CommonDialog, view: View?) {
            listener?.onCancel(dailog)
        }

        private fun onTipConfirm(dailog: CommonDialog, view: View?) {
            listener?.onConfirm(dailog,null)
        }

        /**
         * Null or empty input shows a message and keeps the dialog open without calling the
         * listener. Otherwise the text is passed on as a String.
         */
        private fun onEditConfirm(searchGoodsSch: EditText, dailog: CommonDialog,view: View) {
            val text = searchGoodsSch.text
            if(text.isNullOrEmpty()){
                BaseApplication.context.showStoreToast("内容不能为空")
            }else{
                listener?.onConfirm(dailog,text.toString())
            }
        }

        private fun bindViews(dailog: CommonDialog, mRootView: View, isTipType: Boolean, maxLength:Int? = null) {
            val tipDialogText = mRootView.findViewById<TextView>(R.id.tip_text)
            val ll_edit = mRootView.findViewById<View>(R.id.ll_edit)
            val searchGoodsSch = mRootView.findViewById<EditText>(R.id.search_goods_sch)
            val cancel = mRootView.findViewById<Button>(R.id.cancel)
            val confirm = mRootView.findViewById<Button>(R.id.confirm)
            val tvHintContent = mRootView.findViewById<TextView>(R.id.tvHintContent)
            cancelText?.let {
                cancel.text = it
            }
            confirmText?.let {
                confirm.text = it
            }
            // Setting filters replaces any filters from the layout. For example, maxLength 11 caps
            // the field at 11 characters.
            if(maxLength!=null) searchGoodsSch?.filters = arrayOf(InputFilter.LengthFilter(maxLength))
            textHint.let {
                if(!it.isNullOrEmpty()) searchGoodsSch.hint = it
            }
            content.let {
                if(!it.isNullOrEmpty()) searchGoodsSch.setText(it)
            }
            // The hint line is shown only for non-empty hintContent and is hidden otherwise.
            hintContent.let {
                if (it.isNullOrEmpty()){
                    tvHintContent.visibility = View.GONE
                }else{
                    tvHintContent.visibility = View.VISIBLE
                    tvHintContent.text = it
                }
            }

            if (isTipType) {
                tipDialogText.setVisibleOrGone(true)
                confirm.setOnClickListener { onTipConfirm(dailog, it) }
                tipDialogText.text = title
            } else {
                ll_edit.setVisibleOrGone(true)
                mRootView.findViewById<TextView>(R.id.textView).let {
                    it.setText(title)
                }
                confirm.setOnClickListener { onEditConfirm(searchGoodsSch,dailog,it) }
            }
            cancel.setOnClickListener { onCancelClick(dailog, it) }
            // Null or 3 falls to else and keeps both buttons visible.
            when (buttonStyle) {
                1 -> cancel.setVisibleOrGone(false)
                2 ->confirm.setVisibleOrGone(false)
                else -> {}
            }
        }
    }

    //按钮点击回调，用于通知其所有者相关事件
    interface CommonDialogListener{
        /**
         * text is null in tip mode and holds the non-empty input in input mode.
         */
        fun onConfirm(dailog: CommonDialog, text: String?)
        fun onCancel(dailog: CommonDialog)
    }

}
