package com.kotlin.base.utils

import android.app.ActivityManager
import android.app.Application
import android.content.Context
import android.graphics.Paint
import android.os.Build
import android.os.Process
import com.kotlin.base.common.BaseApplication
import com.kotlin.base.widgets.keyboard.SecurityEditText
import java.text.ParseException
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.GregorianCalendar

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

    var datePattern = "yyyy-MM-dd"
    var timePattern = "HH:mm:ss"
    var shortTimePattern = "HH:mm"
    var dateTimePattern = "yyyy-MM-dd HH:mm:ss"
    var shortDateTimePattern = "yyyy-MM-dd HH:mm"

    fun formatDate(newDate: Date?, newPattern: String): String? {
        return if (newDate == null) {
            null
        } else SimpleDateFormat(newPattern).format(newDate)

    }

    fun formatDateParts(year: Int, month: Int, day: Int, pattern: String = datePattern): String {
        val calendar = GregorianCalendar()
        calendar.set(Calendar.YEAR, year)
        calendar.set(Calendar.MONTH, month - 1)
        calendar.set(Calendar.DAY_OF_MONTH, day)
        return SimpleDateFormat(pattern).format(calendar.time)
    }

    fun getDay(timeString: String): Int {
        val newDate = parseDate(timeString, datePattern)
        val newTimeString = formatDate(newDate, datePattern)
        return newTimeString!!.substring(8, 10).toInt()
    }

    fun getHour(timeString: String): Int {
        val newDate = parseDate(timeString, dateTimePattern)
        val newTimeString = formatDate(newDate, dateTimePattern)
        return newTimeString!!.substring(11, 13).toInt()
    }

    fun getMinute(timeString: String): Int {
        val newDate = parseDate(timeString, dateTimePattern)
        val newTimeString = formatDate(newDate, dateTimePattern)
        return newTimeString!!.substring(14, 16).toInt()
    }

    fun getMonth(timeString: String): Int {
        val newDate = parseDate(timeString, datePattern)
        val newTimeString = formatDate(newDate, datePattern)
        return newTimeString!!.substring(5, 7).toInt()
    }

    fun getSecond(timeString: String): Int {
        val newDate = parseDate(timeString, dateTimePattern)
        val newTimeString = formatDate(newDate, dateTimePattern)
        return newTimeString!!.substring(17, 19).toInt()
    }

    /**
     * 剔除字符串中的当前年份前缀
     */
    fun stripCurrentYear(formattedTime: String): String {
        var result = formattedTime
        if (formattedTime.startsWith(Calendar.getInstance().get(Calendar.YEAR).toString())) {
            val i = formattedTime.indexOf("-")
            if (i > 0) {
                result = formattedTime.substring(i + 1)
            }
        }
        return result
    }

    fun getYear(timeString: String): Int {
        val newDate = parseDate(timeString, datePattern)
        val newTimeString = formatDate(newDate, datePattern)
        return newTimeString!!.substring(0, 4).toInt()
    }

    fun parseDate(timeString: String?, newPattern: String = datePattern): Date? {
        var newDate: Date? = null
        if (timeString != null && timeString != "") {
            val sdf = SimpleDateFormat(newPattern)
            try {
                newDate = Date(sdf.parse(timeString).time)
            } catch (e: ParseException) {
                e.printStackTrace()
            }

        }
        return newDate
    }

    /**
     * 转换日期时间字符串格式
     */
    fun convertDatePattern(timeString: String, originPattern: String, descPattern: String): String? {
        return formatDate(parseDate(timeString, originPattern), descPattern)
    }
}
