/*
 * Exposes one parameterless call that yields its result as a stream of String values.
 */
package com.kotlin.usercenter.service

import io.reactivex.rxjava3.core.Observable

interface SimpleStringService {
    fun fetchString(): Observable<String>
}
