/*
 * Throttles clicks per view, keeping each view's last click time in its tag under a fixed key.
 */
package com.kotlin.base.utils

import android.os.SystemClock
import android.view.View

private const val TAG_CODE = 1123460103

/**
 * 防止按钮重复点击
 */
fun <T : View> T.isClickAllowed(): Boolean {
    val currentTimeStamp = SystemClock.elapsedRealtime()
    // With no stored tag the last time reads 0, so the first click passes.
    val allowed = currentTimeStamp - triggerLastTime >= 1_500L
    // every click restarts the interval
    triggerLastTime = currentTimeStamp
    return allowed
}

private var <T : View> T.triggerLastTime: Long
    get() = if (this.getTag(TAG_CODE) != null) getTag(TAG_CODE) as Long else 0L
    set(value) {
        this.setTag(TAG_CODE, value)
    }
