/*
 * Builds a centred, red-styled tip dialog from a layout, showing title as the tip text and,
 * depending on indicatorVisibility, specificContent below it. The create factory is the only way
 * to build one: it fills the views, wires both buttons to the callback and sets cancel behaviour.
 * The buttons only forward to the callback, so dismissing the dialog is up to the callback.
 */
package com.kotlin.base.widgets

import android.content.Context
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.widget.Button
import android.widget.TextView
import com.kotlin.base.R

/**
 * 红色风格的提示框：title 为提示文字，specificContent 非空时显示在下方；
 * singleButton 只留确定按钮；indicatorVisibility 是提示说明（tvHintContent）的可见性（0 可见，1 不占位隐藏，2 隐藏）
 */
class CommonRedStyleTipDialog private constructor(context: Context?, theme: Int) : BaseDialog(context, theme) {

    /**
     * Copy of the title passed to create, readable by callers afterwards.
     */
    var dialogTitle: String? = null

    companion object {
        fun create(
            context: Context?,
            title: String?,
            confirmCallback: ConfirmCallback?,
            singleButton: Boolean = false,
            indicatorVisibility: Int = 2,
            specificContent: String? = null,
            confirmText: String? = null,
            cancelText: String? = null,
            cancelable: Boolean = false
        ): CommonRedStyleTipDialog {
            val dialog = CommonRedStyleTipDialog(context, R.style.commonDialog)
            dialog.dialogTitle = title
            val root = LayoutInflater.from(context).inflate(R.layout.layout_common_red_tip_dialog, null)
            // The layout's own title and edit row are hidden; only the tip text and the hint are
            // used.
            root.findViewById<View>(R.id.title).visibility = View.GONE
            root.findViewById<View>(R.id.ll_edit).visibility = View.GONE
            root.findViewById<TextView>(R.id.tip_text).apply { text = title; visibility = View.VISIBLE }
            val hint = root.findViewById<TextView>(R.id.tvHintContent)
            hint.text = specificContent
            // Null or empty content always hides the hint. Otherwise 1 keeps its space, 2 removes
            // it, and 0 or any other value shows it.
            hint.visibility = when {
                specificContent.isNullOrEmpty() -> View.GONE
                indicatorVisibility == 1 -> View.INVISIBLE
                indicatorVisibility == 2 -> View.GONE
                else -> View.VISIBLE
            }
            val confirm = root.findViewById<Button>(R.id.confirm)
            val cancel = root.findViewById<Button>(R.id.cancel)
            // Null button texts keep the layout's default labels.
            confirmText?.let { confirm.text = it }
            cancelText?.let { cancel.text = it }
            if (singleButton) cancel.visibility = View.GONE
            // onConfirm always receives null text, because the edit row is hidden.
            confirm.setOnClickListener { confirmCallback?.onConfirm(dialog, null) }
            cancel.setOnClickListener { confirmCallback?.onCancel(dialog) }
            dialog.setContentView(root)
            // One flag controls both back-press and touch-outside cancelling; the default false
            // blocks both.
            dialog.setCancelable(cancelable)
            dialog.setCanceledOnTouchOutside(cancelable)
            dialog.window?.attributes?.gravity = Gravity.CENTER
            return dialog
        }
    }

    interface ConfirmCallback {
        fun onConfirm(dialog: CommonRedStyleTipDialog, text: String?)

        fun onCancel(dialog: CommonRedStyleTipDialog)
    }
}
