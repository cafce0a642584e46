package com.kotlin.base.data.utils

/**
 * 接口里的是/否字段：key 为字符串形式（"T"/"F"，同 HttpBusinessConstant.STATUS_TRUE/STATUS_FALSE），number 为数字形式（1/0），
 * reqNumber 为查询条件（NONE 表示不筛选，传 null），value 为对应的布尔值
 */
enum class BooleanStringType(var key: String?, var number: Int?, var reqNumber: Int?, var value: Boolean) {
    TRUE("T", 1, 1, true),
    FALSE("F", 0, 0, false),
    NONE(null, null, null, false);

    companion object {
        // Null or unknown keys read as FALSE.
        fun getBoleanByKey(key: String?): BooleanStringType = if (key == TRUE.key) TRUE else FALSE

        fun getBoleanByNum(number: Int?): BooleanStringType = if (number == TRUE.number) TRUE else FALSE

        fun getStringByBolean(value: Boolean?): BooleanStringType = if (value == true) TRUE else FALSE
    }
}
