/*
 * Converts between date strings, Date and Calendar values, and builds DateInterval ranges for
 * preset periods. getIntervalByTag maps a tag to a builder, and matchIntervalTag goes the other
 * way by comparing a start and end against each preset in turn, so both rely on the default
 * yyyy-MM-dd pattern. formatDateWithPattern, formatTime and parseDateWithPattern use the UTC+8
 * zone from DateRangeFormatter; the other SimpleDateFormat uses here take the device's default
 * zone. Text-measuring, process-name and keyboard helpers sit alongside.
 */
package com.kotlin.base.utils

import android.app.ActivityManager
import android.app.Application
import android.content.Context
import android.graphics.Paint
import android.os.Build
import android.os.Process
import com.kotlin.base.common.BaseApplication
import com.kotlin.base.data.protocol.DateInterval
import com.kotlin.base.widgets.keyboard.SecurityEditText
import java.text.DecimalFormat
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
        // From API 28 the platform reports the name; older versions search the running processes
        // for this pid, which needs BaseApplication.context and gives null when nothing matches.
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

    /**
     * These patterns are mutable; the field getters below read them on each call, so reassigning
     * one changes how those getters parse.
     */
    var datePattern = "yyyy-MM-dd"
    var timePattern = "HH:mm:ss"
    var shortTimePattern = "HH:mm"
    var dateTimePattern = "yyyy-MM-dd HH:mm:ss"
    var shortDateTimePattern = "yyyy-MM-dd HH:mm"

    /**
     * Uses the device's default zone; a null date gives null instead of an empty string.
     */
    fun formatDate(newDate: Date?, newPattern: String): String? {
        return if (newDate == null) {
            null
        } else SimpleDateFormat(newPattern).format(newDate)

    }

    /**
     * month is 1-based and shifted to Calendar's 0-based MONTH; the lenient calendar rolls
     * overflow forward, so (2023, 2, 30) formats as 2023-03-02 and (2024, 3, 5) as 2024-03-05.
     */
    fun formatDateParts(year: Int, month: Int, day: Int, pattern: String = datePattern): String {
        val calendar = GregorianCalendar()
        calendar.set(Calendar.YEAR, year)
        calendar.set(Calendar.MONTH, month - 1)
        calendar.set(Calendar.DAY_OF_MONTH, day)
        return SimpleDateFormat(pattern).format(calendar.time)
    }

    /**
     * Parses, reformats to fixed width, then cuts characters 8 to 10: "2024-03-05 10:00" parses by
     * its leading date and gives 5. Unparseable input leaves null and the !! throws.
     */
    fun getDay(timeString: String): Int {
        val newDate = parseDate(timeString, datePattern)
        val newTimeString = formatDate(newDate, datePattern)
        return newTimeString!!.substring(8, 10).toInt()
    }

    /**
     * Needs the full yyyy-MM-dd HH:mm:ss form, since a date-only string does not parse and the !!
     * throws; for "2024-03-05 14:07:09" characters 11 to 13 are "14".
     */
    fun getHour(timeString: String): Int {
        val newDate = parseDate(timeString, dateTimePattern)
        val newTimeString = formatDate(newDate, dateTimePattern)
        return newTimeString!!.substring(11, 13).toInt()
    }

    /**
     * For "2024-03-05 14:07:09" characters 14 to 16 are "07", so 7.
     */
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
        // Only text starting with the current year is cut, at its first dash: in 2024 "2024-03-05"
        // becomes "03-05", while "2023-03-05" is returned unchanged.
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

    /**
     * Null or empty input returns null without parsing, and a ParseException is printed and also
     * gives null. Trailing text after the pattern is ignored; the default zone applies.
     */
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
        // For ("2024-03-05 14:07:09", dateTimePattern, "MM/dd") this gives "03/05"; input the
        // origin pattern cannot parse gives null.
        return formatDate(parseDate(timeString, originPattern), descPattern)
    }

    /**
     * Separate copies of dateTimePattern and datePattern that serve as the default formats of the
     * range builders below; changing one set leaves the other alone.
     */
    var DATE_TIME_PATTERN: String = "yyyy-MM-dd HH:mm:ss"
    var DATE_PATTERN: String = "yyyy-MM-dd"

    /**
     * 当前日期月份最后一天
     */
    fun formatMonthEnd(format: String = DATE_PATTERN): String {
        val format1 = SimpleDateFormat(format)
        val now = Calendar.getInstance()
        // getActualMaximum gives the length of the current month, so in February 2024 this formats
        // 2024-02-29.
        now[Calendar.DAY_OF_MONTH] = now.getActualMaximum(Calendar.DAY_OF_MONTH)
        return format1.format(now.time)
    }

    //本周第一天到第七天的时间（日期）
    fun getThisWeekInterval(format: String = DATE_PATTERN): DateInterval {
        val date = Date()
        // Date.day is 0 for Sunday through 6 for Saturday; the week runs Monday to Sunday, so a
        // Wednesday (3) steps back 2 days and a Sunday (0) steps back 6.
        val day1 = date.day
        val week =
            if (day1 == 0) date.time - (day1 + 7 - 1) * 24 * 3600000 else date.time - (day1 - 1) * 24 * 3600000
        val date1 = Date(week)
        val date2 = Date(week + 6 * 24 * 3600000)
        return DateInterval(formatDateWithPattern(date1, format), formatDateWithPattern(date2, format))
    }

    /**
     * Each known tag calls its preset builder with the default pattern; an unknown tag returns
     * null.
     */
    fun getIntervalByTag(timeTag: String): DateInterval? {
        var dateInterval: DateInterval? = null
        when (timeTag) {
            DateTagKeys.TAG_YESTERDAY -> {
                dateInterval = getYesterdayInterval()
            }
            DateTagKeys.TAG_NEARLY_30_DAYS -> {
                dateInterval = getLast30DaysInterval()
            }
            DateTagKeys.TAG_QUARTER -> {
                dateInterval = getQuarterInterval()
            }
            DateTagKeys.TAG_YEAR -> {
                dateInterval = getYearInterval()
            }
            DateTagKeys.TAG_MONTH -> {
                dateInterval = getMonthInterval()
            }
            DateTagKeys.TAG_TODAY -> {
                dateInterval = getTodayInterval()
            }
            "week" -> {
                dateInterval = getThisWeekInterval()
            }
            else -> {
            }
        }
        return dateInterval
    }

    /**
     * 获取月初至月尾
     */
    fun getMonthBounds(date: Date, pattern: String, isNeedHms: Boolean): Map<String, Any> {
        // Returns a map with keys "first" and "last": for 2024-02-10, pattern yyyy-MM-dd and
        // isNeedHms true it holds "2024-02-01 00:00:00" and "2024-02-29 23:59:59".
        val sdf = SimpleDateFormat(pattern)
        val lastC = Calendar.getInstance()
        lastC.time = date
        val lastDate = lastC.time
        val firstC = Calendar.getInstance() as GregorianCalendar
        firstC.time = lastDate
        firstC[Calendar.DATE] = 1
        val firstDay = sdf.format(firstC.time)
        val sbTime1 = StringBuffer()
        sbTime1.append(firstDay)
        if (isNeedHms) {
            sbTime1.append(" 00:00:00")
        }
        val startTime = sbTime1.toString()
        // The month end is the next month's first day minus one; from January 31 the add clamps to
        // late February, then day 1, then back to January 31.
        lastC.add(Calendar.MONTH, 1)
        lastC[Calendar.DATE] = 1
        lastC.add(Calendar.DATE, -1)
        val lastDay = sdf.format(lastC.time)
        val sbTime2 = StringBuffer()
        sbTime2.append(lastDay)
        if (isNeedHms) {
            sbTime2.append(" 23:59:59")
        }
        val endTime = sbTime2.toString()
        val mapTime: MutableMap<String, Any> = HashMap()
        mapTime["first"] = startTime
        mapTime["last"] = endTime
        return mapTime
    }

    /**
     * Each last-N-days range starts N minus 1 days back, covering N days including today; the
     * start always uses the default pattern and only the end follows format.
     */
    fun getLast180DaysInterval(format: String = DATE_PATTERN): DateInterval {
        return DateInterval(getDateBefore(179), getNowFormatted(format).trim())
    }

    /**
     * On 2024-03-05 this gives 2024-02-05 to 2024-03-05, which is 30 days counted inclusively.
     */
    fun getLast30DaysInterval(format: String = DATE_PATTERN): DateInterval {
        return DateInterval(getDateBefore(29), getNowFormatted(format).trim())
    }

    fun getLast360DaysInterval(format: String = DATE_PATTERN): DateInterval {
        return DateInterval(getDateBefore(359), getNowFormatted(format).trim())
    }

    fun getLast60DaysInterval(format: String = DATE_PATTERN): DateInterval {
        return DateInterval(getDateBefore(59), getNowFormatted(format).trim())
    }

    fun getLast90DaysInterval(format: String = DATE_PATTERN): DateInterval {
        return DateInterval(getDateBefore(89), getNowFormatted(format).trim())
    }

    fun getNowString(): String {
        return formatDateWithPattern(Date())
    }

    fun getNowFormatted(format: String = DATE_PATTERN): String {
        return formatDateWithPattern(Date(), format)
    }

    fun getTodayInterval(format: String = DATE_PATTERN): DateInterval {
        val date = getNowFormatted(format)

        return DateInterval(date.trim(), date.trim())
    }

    /**
     * Only year, month and day are filled, without zero padding: March 5 gives month "3" and day
     * "5".
     */
    fun getTodayDateParts(): DateInterval {
        val dateInterval = DateInterval()
        val now = Calendar.getInstance()
        now.time = Date()
        val year = now[Calendar.YEAR]
        val month = now[Calendar.MONTH] + 1
        val day = now[Calendar.DAY_OF_MONTH]
        dateInterval.year = "" + year
        dateInterval.month = "" + month
        dateInterval.day = "" + day
        return dateInterval
    }

    fun getCurrentQuarter(): String {
        val now = Calendar.getInstance()
        val month = now[Calendar.MONTH] + 1
        // Months 1 to 3 map to "1" up to 10 to 12 mapping to "4", the keys getQuarterInterval
        // switches on.
        var num: Int = if (month >= 1 && month <= 3) {
            1
        } else if (month >= 4 && month <= 6) {
            2
        } else if (month >= 7 && month <= 9) {
            3
        } else {
            4
        }
        return num.toString()
    }

    /**
     * 根据年获取对应的年初的时间
     */
    fun getYearStartDate(year: Int): Date {
        // clear() drops the current month, day and time, so the result is midnight on January 1 of
        // year in the default zone.
        val calendar = Calendar.getInstance()

        //年
        calendar.clear()
        calendar[Calendar.YEAR] = year
        val currYearFirst = calendar.time
        return currYearFirst
    }

    fun matchIntervalTag(startTime: String, endTime: String): String? {
        // Presets are tried in order today, yesterday, week, month, quarter, year, and the first
        // exact match of both strings wins, otherwise null; 2024-03-01 to 2024-03-31 in March 2024
        // gives TAG_MONTH.
        var timeTag: String? = null
        val dateInterval = getTodayInterval()
        if (dateInterval.startTime == startTime && dateInterval.endTime == endTime) {
            timeTag= DateTagKeys.TAG_TODAY
        } else {
            val yestadayInterval = getYesterdayInterval()
            if (yestadayInterval.startTime == startTime && yestadayInterval.endTime == endTime) {
                timeTag= DateTagKeys.TAG_YESTERDAY
            } else {
                val thisWeekInterval = getThisWeekInterval()
                if (thisWeekInterval.startTime == startTime && thisWeekInterval.endTime == endTime) {
                    // This literal is not among the DateTagKeys constants; getIntervalByTag
                    // handles it with its own branch.
                    timeTag= "week"
                } else {
                    val monthInterval = getMonthInterval()
                    if (monthInterval.startTime == startTime && monthInterval.endTime == endTime) {
                        timeTag= DateTagKeys.TAG_MONTH
                    } else {
                        val quarterInterval = getQuarterInterval()
                        if (quarterInterval.startTime == startTime && quarterInterval.endTime == endTime) {
                            timeTag= DateTagKeys.TAG_QUARTER
                        } else {
                            val yearInterval = getYearInterval()
                            if (yearInterval.startTime == startTime && yearInterval.endTime == endTime) {
                                timeTag= DateTagKeys.TAG_YEAR
                            }
                        }
                    }
                }
            }
        }
        return timeTag
    }

    /**
     * 根据年获取对应的年末的时间
     */
    fun getYearEndDate(year: Int): Date {
        val calendar = Calendar.getInstance()

        //年：结束时间
        calendar.clear()
        calendar[Calendar.YEAR] = year
        // After clear the date is January 1; rolling DAY_OF_YEAR back by one wraps within the year
        // to its last day without changing the year, so 2024 gives December 31 at midnight.
        calendar.roll(Calendar.DAY_OF_YEAR, -1)
        val currYearLast = calendar.time
        return currYearLast
    }

    /**
     * Millisecond time in UTC+8, so 0 formats as 1970-01-01 08:00:00.
     */
    fun formatTime(time: Long, format: String = DATE_TIME_PATTERN): String {
        val sdf =
            SimpleDateFormat(format)
        sdf.timeZone = DateRangeFormatter.getTimeZone()
        return sdf.format(time)
    }

    /**
     * JvmOverloads adds a one-argument overload for Java callers. In UTC+8, "2024-03-05" parses to
     * the instant 2024-03-04 16:00 UTC.
     */
    @JvmOverloads
    fun parseDateWithPattern(strDate: String?, pattern: String = DATE_PATTERN): Date? {
        val dateFormat =
            SimpleDateFormat(pattern)
        dateFormat.timeZone = DateRangeFormatter.getTimeZone()
        return try {
            // An unparseable or null string yields null rather than an exception.
            dateFormat.parse(strDate ?: return null)
        } catch (e: ParseException) {
            e.printStackTrace()
            null
        }
    }

    /**
     * Subtracts year, month and day fields separately without borrowing, so parts may be negative:
     * 2023-11-20 to 2024-02-05 gives year 1, month -9, day -15.
     */
    fun getDateDifference(fromDate: Date, toDate: Date): DateInterval {
        val fromCalendar = Calendar.getInstance()
        fromCalendar.time = fromDate
        val toCalendar = Calendar.getInstance()
        toCalendar.time = toDate
        val fromYear = fromCalendar[Calendar.YEAR]
        val fromMonth = fromCalendar[Calendar.MONTH]
        val fromDayOfMonth = fromCalendar[Calendar.DAY_OF_MONTH]
        val toYear = toCalendar[Calendar.YEAR]
        val toMonth = toCalendar[Calendar.MONTH]
        val toDayOfMonth = toCalendar[Calendar.DAY_OF_MONTH]
        val day = (toDayOfMonth - fromDayOfMonth).toString()
        val month = (toMonth - fromMonth).toString()
        val year = (toYear - fromYear).toString()
        return DateInterval(day = day, month = month, year = year)
    }

    @JvmOverloads
    fun formatDateWithPattern(date: Date?, pattern: String = DATE_TIME_PATTERN): String {
        var aimDate = ""
        if (date != null) {
            val dateFormat =
                SimpleDateFormat(pattern)
            dateFormat.timeZone = DateRangeFormatter.getTimeZone()
            aimDate = dateFormat.format(date)
        }
        return aimDate
    }

    /**
     * Has no null check, so it needs a date and a pattern, and it uses the device's default zone.
     */
    fun formatDateStrict(currentDate: Date?, pattern: String?): String {
        val dateFormat = SimpleDateFormat(pattern)
        return dateFormat.format(currentDate)
    }

    /**
     * Years plus months divided by 12, with days ignored; either null gives an empty string. The
     * 2023-11-20 to 2024-02-05 case gives 1 + (-9 / 12), formatted as "0.25".
     */
    fun formatYearsBetween(fromDate: Date?, toDate: Date?): String? {
        if (fromDate == null || toDate == null) {
            return ""
        }
        val differences = getDateDifference(fromDate, toDate)
        val month = differences.month
        val year = differences.year
        val aimDecimalFormat = DecimalFormat("######0.00")
        return aimDecimalFormat.format(year!!.toDouble() + month!!.toDouble() / 12)
    }

    fun getTomorrow(format: String = DATE_TIME_PATTERN): String {
        val calendar = Calendar.getInstance()
        // The lenient calendar rolls day overflow into the next month, so January 31 becomes
        // February 1; the current time of day is kept.
        calendar[Calendar.DATE] = calendar[Calendar.DATE] + 1
        return formatDateWithPattern(calendar.time, format)
    }


    fun getDateBefore(dayCount: Int, format: String = DATE_PATTERN): String {
        val calendar = Calendar.getInstance()
        // On March 1 with dayCount 1 the day field becomes 0, which the lenient calendar resolves
        // to the last day of February; dayCount 0 gives today.
        calendar[Calendar.DATE] = calendar[Calendar.DATE] - dayCount
        return formatDateWithPattern(calendar.time, format)
    }

    fun getYesterday(format: String = DATE_PATTERN): String {
        val calendar = Calendar.getInstance()
        calendar[Calendar.DATE] = calendar[Calendar.DATE] - 1
        return formatDateWithPattern(calendar.time, format)
    }

    fun getYesterdayInterval(format: String = DATE_PATTERN): DateInterval {
        val yesterday = getYesterday(format)
        return DateInterval(yesterday.trim(), yesterday.trim())
    }

    /**
     * Only "1" to "4" fill the range. For quarters 1 to 3 the end is the next quarter's first day
     * minus one, and the start keeps the end's year: "2" in 2024 gives 2024-04-01 to 2024-06-30.
     */
    fun getQuarterInterval(num: String = getCurrentQuarter()): DateInterval {
        val dateInterval = DateInterval()
        val startDate: String
        var endDate: String
        when (num) {
            "1" -> {
                val calendar = Calendar.getInstance()
                // MONTH is zero-based, so 3 is April; both fields are set before add computes the
                // date, so a current day of 31 cannot spill over.
                calendar[Calendar.MONTH] = 3
                calendar[Calendar.DATE] = 1
                calendar.add(Calendar.DATE, -1)
                endDate = formatDateStrict(calendar.time, DATE_PATTERN)
                startDate =
                    endDate.substring(0, endDate.length - 5) + "01-01"
                dateInterval.startTime = startDate
                dateInterval.endTime = endDate
            }
            "2" -> {
                val calendar = Calendar.getInstance()
                calendar[Calendar.MONTH] = 6
                calendar[Calendar.DATE] = 1
                calendar.add(Calendar.DATE, -1)
                endDate = formatDateStrict(calendar.time, DATE_PATTERN)
                startDate =
                    endDate.substring(0, endDate.length - 5) + "04-01"
                dateInterval.startTime = startDate
                dateInterval.endTime = endDate
            }
            "3" -> {
                val calendar = Calendar.getInstance()
                calendar[Calendar.MONTH] = 9
                calendar[Calendar.DATE] = 1
                calendar.add(Calendar.DATE, -1)
                endDate = formatDateStrict(calendar.time, DATE_PATTERN)
                startDate =
                    endDate.substring(0, endDate.length - 5) + "07-01"
                dateInterval.startTime = startDate
                dateInterval.endTime = endDate
            }
            "4" -> {
                val calendar = Calendar.getInstance()
                endDate = formatDateStrict(calendar.time, DATE_PATTERN)
                startDate =
                    endDate.substring(0, endDate.length - 5) + "10-01"
                dateInterval.startTime = startDate
                endDate =
                    endDate.substring(0, endDate.length - 5) + "12-31"
                dateInterval.endTime = endDate
            }
        }
        return DateInterval(
            startTime = dateInterval.startTime.toString(),
            endTime = dateInterval.endTime.toString()
        )
    }

    fun getCurrentYear(): Int {
        val calendar = Calendar.getInstance()
        return calendar[Calendar.YEAR]
    }

    fun getYearInterval(format: String = DATE_PATTERN): DateInterval {
        val dateInterval = DateInterval()
        dateInterval.startTime = formatDateWithPattern(getCurrentYearStart(), format)
        dateInterval.endTime = formatDateWithPattern(getCurrentYearEnd(), format)
        return dateInterval
    }

    fun getCurrentYearStart(): Date {
        return getYearStartDate(Calendar.getInstance()[Calendar.YEAR])
    }

    fun getCurrentYearEnd(): Date {
        return getYearEndDate(Calendar.getInstance()[Calendar.YEAR])
    }

    fun getMonthInterval(): DateInterval {
        return DateInterval(getMonthStart().trim(), formatMonthEnd().trim())
    }

    /**
     * Sets the day to 1 in the current month: on 2024-03-15 this gives 2024-03-01.
     */
    fun getMonthStart(format: String = DATE_PATTERN): String {
        val format1 = SimpleDateFormat(format)
        val now = Calendar.getInstance()
        now.add(Calendar.MONTH, 0)
        now[Calendar.DAY_OF_MONTH] = 1
        return format1.format(now.time)
    }

    /**
     * Parses both strings as yyyy-MM-dd in UTC+8; an unparseable one becomes null and the result
     * is an empty string. "2023-11-20" and "2024-02-05" give "0.25".
     */
    fun getFormattedRange(fromDate: String?, toDate: String?): String? {
        val firstDate = parseDateWithPattern(fromDate)
        val secondDate = parseDateWithPattern(toDate)
        return formatYearsBetween(firstDate, secondDate)
    }
}
