package com.kotlin.base.utils

import java.math.BigDecimal

/**
 * 数值位数与小数位处理
 */
object NumberUtils {

    /**
     * 整数部分的位数（不含负号），例如 10000000000 有 11 位，0 有 1 位
     */
    fun getDigitCount(value: Long): Int = Math.abs(value).toString().length

    /**
     * 按 precision 位小数四舍五入（HALF_UP），保留补齐的 0，不用科学计数法；
     * 不是数字的文字得到 null
     */
    fun formatStringWithPrecision(value: String, precision: Int): String? = try {
        BigDecimal(value.trim()).setScale(precision, BigDecimal.ROUND_HALF_UP).toPlainString()
    } catch (e: NumberFormatException) {
        null
    }
}
