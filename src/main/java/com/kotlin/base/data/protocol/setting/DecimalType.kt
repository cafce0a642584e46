/*
 * Maps a stored key such as "two" to a count of decimal places and its matching number pattern,
 * for example "0.00" with 2 places.
 */
package com.kotlin.base.data.protocol.setting

/**
 * <p>小数保留位数，默认只留零</p>
 */
enum class DecimalType(var key: String, var value: String, var decimal: Int) {

    ZERO("zero", "0", 0),      //仅保留整数样式 0
    ONE("one", "0.0", 1),      //保留一位小数 0.0
    TWO("two", "0.00", 2),     //保留两位小数 0.00
    THREE("three", "0.000", 3),   //保留三位小数 0.000
    FOUR("four", "0.0000", 4);   //保留四位小数 0.0000

    companion object {
        fun getMethodByKey(key: String?): DecimalType {
            for (type in DecimalType.values()) {
                if (key == type.key) {
                    return type
                }
            }
            // A null or unmatched key falls back to ZERO, meaning no decimals.
            return ZERO
        }
    }
}
