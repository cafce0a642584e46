/*
 * Declares fetching AuthorizationElements for a page, and elementsPath resolves to
 * web/ucenter-srv/v0/auth/elements.
 */
package com.kotlin.business.service

import com.kotlin.base.data.protocol.authorization.AuthorizationElements
import io.reactivex.rxjava3.core.Observable

interface AuthorizationService {
    companion object AuthorizationServiceConstants{
        const val basePath = "web/ucenter-srv/"
        const val elementsPath = "${basePath}v0/auth/elements"
    }

    /**
     * loadFromNetwork is optional and false unless given, and the result is unwrapped
     * AuthorizationElements.
     */
    fun commonGetAuthorizationElements(
        page: String,
        loadFromNetwork: Boolean = false,
    ): Observable<AuthorizationElements>
}
