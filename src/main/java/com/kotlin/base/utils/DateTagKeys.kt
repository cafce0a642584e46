package com.kotlin.base.utils

/**
 * These exact strings are matched by DateUtils.getIntervalByTag and returned by matchIntervalTag.
 */
object DateTagKeys {
    const val TAG_TODAY = "today"
    const val TAG_YESTERDAY = "yestaday"
    const val TAG_MONTH = "month"
    const val TAG_QUARTER = "quarter"
    const val TAG_YEAR = "year"
    const val TAG_NEARLY_30_DAYS = "nearly30days"
}
