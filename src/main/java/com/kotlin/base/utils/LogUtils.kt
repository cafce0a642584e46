/*
 * Thin wrappers over android.util.Log; a null message is logged as the text "null" instead of
 * being passed through.
 */
package com.kotlin.base.utils

import android.util.Log

/**
 * 日志工具：调试信息走 debug 级别，错误走 error 级别
 */
object LogUtils {

    fun log(tag: String, msg: String?) {
        Log.d(tag, msg ?: "null")
    }

    fun e(tag: String, msg: String?, tr: Throwable? = null) {
        Log.e(tag, msg ?: "null", tr)
    }

    fun printThrowable(e: Throwable?) {
        if (e != null) Log.e("LogUtils", e.message ?: e.javaClass.name, e)
    }
}
