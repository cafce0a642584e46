package com.kotlin.base.utils

import android.content.Context
import java.util.UUID

/**
 * android id 不可用时的设备标识：首次生成一个 UUID 并存入 SharedPreferences，之后一直返回它
 */
object DeviceIdUtils {
    private const val PREFS = "device_id"
    private const val KEY = "uuid"

    fun getDeviceId(context: Context): String {
        val prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE)
        return prefs.getString(KEY, null) ?: UUID.randomUUID().toString().also {
            prefs.edit().putString(KEY, it).apply()
        }
    }
}
