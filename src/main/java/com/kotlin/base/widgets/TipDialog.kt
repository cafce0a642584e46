/*
 * Builds a centred confirm/cancel dialog from a layout that shows only the title and hides the
 * content text. create wires both buttons to ConfirmCallback, and the callback is responsible for
 * dismissing the dialog.
 */
package com.kotlin.base.widgets

import android.content.Context
import android.view.Gravity
import android.view.LayoutInflater
import android.widget.Button
import android.widget.TextView
import com.kotlin.base.R

/**
 * 纯提示框：标题 + 确定/取消；按钮不自动关闭，由回调 dismiss
 */
class TipDialog private constructor(context: Context?, theme: Int) : BaseDialog(context, theme) {

    companion object {
        fun create(
            context: Context?,
            title: String?,
            callback: ConfirmCallback?,
            confirmText: String? = null,
            cancelText: String? = null
        ): TipDialog {
            val dialog = TipDialog(context, R.style.commonDialog)
            val root = LayoutInflater.from(context).inflate(R.layout.layout_common_org_tip_dialog, null)
            root.findViewById<TextView>(R.id.tip_text).text = title
            // The only lookup written with ?., so a layout without tip_content is tolerated; the
            // other lookups expect their views to exist.
            root.findViewById<TextView>(R.id.tip_content)?.visibility = android.view.View.GONE
            val confirm = root.findViewById<Button>(R.id.confirm)
            val cancel = root.findViewById<Button>(R.id.cancel)
            // A null text keeps the button label from the layout.
            confirmText?.let { confirm.text = it }
            cancelText?.let { cancel.text = it }
            // The text argument is always null here, since this dialog has no input field.
            confirm.setOnClickListener { callback?.onConfirm(dialog, null) }
            cancel.setOnClickListener { callback?.onCancel(dialog) }
            dialog.setContentView(root)
            // Back and outside touches are disabled, so the buttons are the only way out unless
            // the caller dismisses the dialog.
            dialog.setCancelable(false)
            dialog.setCanceledOnTouchOutside(false)
            dialog.window?.attributes?.gravity = Gravity.CENTER
            return dialog
        }
    }

    interface ConfirmCallback {
        fun onConfirm(dailog: TipDialog, text: String?)

        fun onCancel(dailog: TipDialog)
    }
}
