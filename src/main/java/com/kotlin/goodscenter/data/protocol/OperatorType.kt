/*
 * Lists three operator types, each pairing a key name with a numeric string value; the companion
 * maps a value string back to its type.
 */
package com.kotlin.goodscenter.data.protocol

enum class OperatorType {
    ADD("ADD", "1"), SUB("SUB", "2"), MULTIPLY("MULTIPLY", "3");

    var key: String = ""
    var value: String = ""

    constructor(key: String, value: String) {
        this.key = key
        this.value = value
    }

    companion object {
        // Falls back to ADD when no type has the given value
        fun getOperatorTypeKey(value: String?): OperatorType {
            // Scans in declaration order and matches on value, not key, so "3" yields MULTIPLY
            // while "MULTIPLY" or null yields ADD.
            for (operatorType in values()) {
                if (value == operatorType.value) {
                    return operatorType
                }
            }
            return ADD
        }
    }
}
