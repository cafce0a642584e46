/*
 * Caches authorization elements per page in a process-wide map backed by preferences. Reads check
 * memory first, then fall back to preferences and memoize what they find. Saves write to both.
 */
package com.kotlin.business.utils

import com.kotlin.base.data.protocol.authorization.AuthorizationElements
import com.kotlin.base.utils.AppPrefsUtils
import java.io.IOException

class AuthorizationCache {
    companion object {
        val authorizationMap : MutableMap<String, AuthorizationElements> = mutableMapOf()

        /**
         * Returns null when neither memory nor preferences hold an AuthorizationElements for the
         * page; a stored object of any other type is ignored and not cached.
         */
        fun getAuthorization(page: String) : AuthorizationElements? {
            var authorizationElements = AuthorizationCache.authorizationMap[page]
            if (authorizationElements == null) {
                val obj = AppPrefsUtils.getObject(page)
                if (obj != null && obj is AuthorizationElements) {
                    AuthorizationCache.authorizationMap.put(page, obj)
                    authorizationElements = obj
                }
            }
            return authorizationElements
        }

        @Throws(IOException::class)
        fun saveAuthorization(page: String, author: AuthorizationElements) {
            // Memory is updated before preferences, so if putObject fails the in-memory entry
            // still holds the new value.
            AuthorizationCache.authorizationMap.put(page, author)
            AppPrefsUtils.putObject(page, author)
        }
    }
}
