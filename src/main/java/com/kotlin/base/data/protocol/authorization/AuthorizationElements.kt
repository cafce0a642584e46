/*
 * Stores a versioned list of element strings and answers whether one is present, with a companion
 * form that accepts a null instance.
 */
package com.kotlin.base.data.protocol.authorization

import java.io.Serializable

data class AuthorizationElements(
    var version: Long? = null,
    var elements: List<String>? = null
) : Serializable {

    var page: String? = null

    /**
     * False when elements is null or empty; otherwise true only on an exact match.
     */
    fun hasAuthorization(element: String): Boolean {
        return elements.let { elements ->
            elements != null && !elements.isEmpty() && elements.contains(element)
        }
    }

    companion object {

        fun hasAuthorization(
            authElements: AuthorizationElements? = null,
            element: String
        ): Boolean {
            return authElements?.hasAuthorization(element = element) ?: false
        }
    }
}
