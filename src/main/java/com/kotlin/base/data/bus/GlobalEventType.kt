/*
 * Maps a string key to one of four global notification types, falling back to NONE.
 */
package com.kotlin.base.data.bus

/**
 * @file: GlobalEventType.kt
 * @description: 全局通知枚举类型
 */
enum class GlobalEventType(var key: String, var value: Int) {

    NONE("NONE", 0),
    DIALOG("DIALOG", 1),
    VERIFIED("VERIFIED", 2),
    OTHER("OTHER", 3);

    companion object {
        /**
         * Compares keys exactly and case-sensitively; a null or unknown key, such as "dialog",
         * returns NONE.
         */
        fun getGlobalEventType(key: String?): GlobalEventType {
            values().forEach {
                if (key == it.key) {
                    return it
                }
            }
            return NONE
        }
    }
}
