package com.kotlin.base.widgets.keyboard

/**
 * 键盘类型
 */
enum class KeyboardType(var code: Int, var nameV: String?) {
    /** 字母键盘  */
    LETTER(0, "字母"),

    /** 数字键盘  */
    NUMBER(1, "数字"),

    /** 符号键盘  */
    SYMBOL(2, "符号");

}
