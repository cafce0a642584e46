/*
 * View helpers that change alpha, visibility and enabled state; fadeOut animates first, while
 * setEnabledWithAlpha applies at once.
 */
package com.kotlin.base.ext

import android.view.View

/**
 * 淡出：透明度降到 0 后隐藏（systemGone 为 true 时 GONE，否则 INVISIBLE），再恢复透明度以便下次显示
 */
fun View.fadeOut(duration: Long = 300L, systemGone: Boolean = true) {
    animate().alpha(0f).setDuration(duration).withEndAction {
        visibility = if (systemGone) View.GONE else View.INVISIBLE
        // Without this reset the view would stay fully transparent when made visible again.
        alpha = 1f
    }.start()
}

/**
 * 可用时不透明，不可用时半透明
 */
fun View.setEnabledWithAlpha(enabled: Boolean) {
    isEnabled = enabled
    alpha = if (enabled) 1f else 0.5f
}
