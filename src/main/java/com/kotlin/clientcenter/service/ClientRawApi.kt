/*
 * Exposes one call whose Observable emits the base path as a raw string.
 */
package com.kotlin.clientcenter.service

import io.reactivex.rxjava3.core.Observable

interface ClientRawApi {
    fun getBasePath(): Observable<String>
}
