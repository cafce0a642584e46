/*
 * Holds a date range and separate year, month and day strings.
 */
package com.kotlin.base.data.protocol

import com.kotlin.base.utils.DateUtils

/**
 * DateInterval
 */

class DateInterval(
    var startTime: String? = "",
    var endTime: String? = "",
    var year: String? = "",
    var month: String? = "",
    var day: String? = ""
) {
    fun getTime(): String {
        // Throws if any part is null or not an integer.
        return DateUtils.formatDateParts(year?.toInt()!!, month?.toInt()!!, day?.toInt()!!)
    }
}
