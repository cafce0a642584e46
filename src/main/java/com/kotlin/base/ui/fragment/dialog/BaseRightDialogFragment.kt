/*
 * Pins the dialog's window to the end edge at full screen height once the base onStart has run.
 */
package com.kotlin.base.ui.fragment.dialog

import android.view.Gravity
import android.view.ViewGroup

/**
 * 从右侧弹出的筛选对话框：贴右边、占满高度
 */
abstract class BaseRightDialogFragment : BaseDialogFragment() {

    override fun onStart() {
        super.onStart()
        dialog?.window?.apply {
            setGravity(Gravity.END)
            setLayout(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT)
        }
    }
}
