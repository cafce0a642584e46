package com.kotlin.base.widgets

import android.app.Activity
import android.app.Dialog
import android.content.Context

/**
 * Activity or fragment destroy 可以通过 isFinishing() 判断
 */
open class BaseDialog(aContext: Context?, theme: Int) : Dialog(aContext!!, theme) {
    companion object {
        const val TAG = "BaseDialog"
    }

    val hostContext: Context?

    init {
        hostContext = aContext
    }
    /**
     * Shows only for a live Activity host; other contexts never show, and any exception from
     * show() is dropped.
     */
    override fun show() {
        if (hostContext is Activity && !(hostContext.isFinishing)) {
            try {
                super.show()
            } catch (badTokenException: Exception) {
                // bad window token 则表示 activity 已经finish了，所以无需弹出dailog
            }
        }
    }

}
