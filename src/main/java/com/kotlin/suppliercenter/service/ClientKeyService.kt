package com.kotlin.suppliercenter.service

import io.reactivex.rxjava3.core.g0_2

/**
 * Takes no arguments, so the caller passes nothing into the token request.
 */
interface ClientKeyService {
    fun fetchToken(): g0_2<String>
}
