package com.kotlin.clientcenter.service

import io.reactivex.rxjava3.core.g0_2

interface ClientRawApi {
    /**
     * Yields the base path as a plain String.
     */
    fun getBasePath(): g0_2<String>
}
