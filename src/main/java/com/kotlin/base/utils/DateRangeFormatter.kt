/*
 * Shares one UTC+8 TimeZone with the DateUtils formatters and builds range labels from date-time
 * strings.
 */
package com.kotlin.base.utils

import java.util.TimeZone

/**
 * 筛选条件里的时间段文字，以及日期格式化所用的时区（北京时间）
 */
object DateRangeFormatter {
    private val timeZone: TimeZone = TimeZone.getTimeZone("GMT+08:00")

    fun getTimeZone(): TimeZone = timeZone

    /**
     * 只取日期部分（yyyy-MM-dd）："2023-01-01 00:00:00" 到 "2023-01-31 23:59:59" 得到
     * "2023-01-01至2023-01-31"，同一天只显示一个日期
     */
    fun formatRange(startTime: String, endTime: String): String {
        // Text before the first space is kept, so a date-only string passes whole.
        val start = startTime.trim().substringBefore(' ')
        val end = endTime.trim().substringBefore(' ')
        return if (start == end) start else "${start}至$end"
    }
}
