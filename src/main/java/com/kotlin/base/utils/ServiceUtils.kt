package com.kotlin.base.utils

import android.app.ActivityManager
import android.content.Context

object ServiceUtils {
    /** Whether a service of this class name is running in this app. */
    @Suppress("DEPRECATION")
    fun isServiceRunning(context: Context, className: String): Boolean {
        val manager = context.getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager
        return manager.getRunningServices(Int.MAX_VALUE).any { it.service.className == className }
    }
}
