/*
 * Links each login-status filter to a numeric key and a string value.
 */
package com.kotlin.marketing.data.protocol.company

enum class LoginStatusType(var key: Long, var value: String) {
    all(1L, "LOGIN_UNKNOWN"),
    login(2L, "LOGIN_LOGIN"),
    unlogin(3L, "LOGIN_UNLOGIN");

    companion object {
        /**
         * A null or unmatched string falls back to all, so "LOGIN_X" yields all and the result is
         * never null.
         */
        fun getLoginStatusType(value: String?): LoginStatusType {
            return LoginStatusType.values().firstOrNull { v: LoginStatusType -> value == v.value }
                    ?: all
        }
    }
}
