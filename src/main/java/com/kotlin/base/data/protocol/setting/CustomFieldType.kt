/*
 * Maps each input mode to its wire string; the lookup returns null when no value matches.
 */
package com.kotlin.base.data.protocol.setting

/**
 * 商品自定义属性的输入方式
 */
enum class CustomFieldType(var value: String) {
    TEXT("text"), //文本输入
    OPTIONS("options"); //选项

    companion object {
        /**
         * An unknown or null key gives null here, not TEXT.
         */
        fun getMethodByKey(key: String?): CustomFieldType? = values().firstOrNull { it.value == key }
    }
}
