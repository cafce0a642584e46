/*
 * Declares a single call that emits a token string as an RxJava Observable.
 */
package com.kotlin.suppliercenter.service

import io.reactivex.rxjava3.core.Observable

interface ClientKeyService {
    fun fetchToken(): Observable<String>
}
