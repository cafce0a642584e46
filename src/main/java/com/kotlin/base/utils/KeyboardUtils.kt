package com.kotlin.base.utils

import android.app.Activity
import android.graphics.Rect
import android.view.ViewTreeObserver

/**
 * Soft-keyboard show/hide callbacks of an activity (written from CreateLogisticsActivity, its caller):
 * the keyboard counts as shown when the visible part of the window is more than a quarter of the
 * screen shorter than the window's root view.
 */
object KeyboardUtils {

    interface KeyboardHeightListener {
        fun onKeyboardShown(height: Int)
        fun onKeyboardHidden(height: Int)
    }

    fun register(activity: Activity, listener: KeyboardHeightListener) {
        val root = activity.window.decorView
        var shown = false
        root.viewTreeObserver.addOnGlobalLayoutListener(ViewTreeObserver.OnGlobalLayoutListener {
            val visible = Rect()
            root.getWindowVisibleDisplayFrame(visible)
            val height = root.rootView.height - visible.bottom
            val nowShown = height > root.rootView.height / 4
            if (nowShown != shown) {
                shown = nowShown
                if (nowShown) listener.onKeyboardShown(height) else listener.onKeyboardHidden(height)
            }
        })
    }
}
