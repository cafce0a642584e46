package com.kotlin.base.widgets.toast

import android.content.Context
import android.widget.Toast

/**
 * Toast whose show() survives a window that has gone away (BadTokenException on some systems).
 */
open class SafeToast(context: Context) : Toast(context) {

    override fun show() {
        try {
            super.show()
        } catch (e: RuntimeException) {
            e.printStackTrace()
        }
    }
}
