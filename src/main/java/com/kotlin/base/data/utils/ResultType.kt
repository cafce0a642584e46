/*
 * Maps a status key string to one of three result types by exact key comparison.
 */
package com.kotlin.base.data.utils

/**
 * 操作接口type
 */
enum class ResultType(var key: String, var value: Int) {
    SUCESS("SUCESS", 1),
    FAIL("FAIL", 2),
    PROCESS("PROCESS", 3);

    companion object {
        fun geResultTypeByKey(key: String?): ResultType {
            ResultType.values().forEach {
                if (key.equals(it.key)) {
                    return it
                }
            }
            // Unknown or null keys fall back to FAIL.
            return FAIL
        }
    }
}
