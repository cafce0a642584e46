/*
 * Shows toasts through Toaster; every entry point ends in showWithOffset, which picks a
 * top-anchored toast when an offset is given and the default toast otherwise.
 */
package com.kotlin.base.utils

import android.view.Gravity
import com.hjq.toast.ToastParams
import com.hjq.toast.Toaster
import com.hjq.toast.style.LocationStyle
import com.kotlin.base.common.BaseApplication

/**
 * toast
 */
object ToastUtils {
    /**
     * Resolves the text through the application's resources, so it needs BaseApplication.context
     * to be set.
     */
    fun showResource(stringResId: Int) {
        showMessage(BaseApplication.context.resources.getString(stringResId))
    }

    /**
     * Lets Java callers leave out the duration.
     */
    @JvmOverloads
    fun showMessage(message: String?, duration: Int? = null) {
        showWithOffset(message, duration, 0)
    }

    fun showWithOffset(message: String?, duration: Int? = null, yoffset: Int) {
        // A nonzero offset anchors the toast to the top, shifted by yoffset, and keeps the current
        // global style.
        if (yoffset != 0) {
            ToastParams().apply {
                style = LocationStyle(Toaster.getStyle(), Gravity.TOP, 0, yoffset, 0f, 0f)
                text = message
                duration?.let {
                    if (it == 1) {
                        this.duration = 1
                    }
                }

            }.also { Toaster.show(it) }

        } else {
            // Only a duration of 1 selects the long toast; null or any other value uses the
            // default show.
            duration?.let {
                if (it == 1) {
                    Toaster.showLong(message)
                    return
                }
            }

            Toaster.show(message)
        }
    }
}
