package com.kotlin.base.utils

import android.app.ActivityManager
import android.app.Application
import android.content.Context
import android.graphics.Paint
import android.os.Build
import android.os.Process
import com.kotlin.base.common.BaseApplication
import com.kotlin.base.widgets.keyboard.SecurityEditText

object DateUtils {

    /** How many characters of [text] fit into [width] pixels with [paint]. */
    fun fitTextLength(paint: Paint, text: String, width: Int): Int =
        paint.breakText(text, true, width.toFloat(), null)

    /** The width of [text] in pixels with [paint]. */
    fun measureText(paint: Paint, text: String): Float = paint.measureText(text)

    /** 当前进程名；取不到时为 null */
    fun processName(): String? {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            return Application.getProcessName()
        }
        val manager = BaseApplication.context.getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager
        val pid = Process.myPid()
        return manager.runningAppProcesses?.firstOrNull { it.pid == pid }?.processName
    }

    /** 安全键盘按键后收起系统软键盘（与 HideKeyboardKeyPressListener 相同） */
    fun handleSecurityKeyPress(edit: SecurityEditText?) {
        edit?.hideKeyboard()
    }
}
