package com.kotlin.usercenter.service

import io.reactivex.rxjava3.core.g0_2

/**
 * No arguments, so the implementation decides which request is made.
 */
interface SimpleStringService {
    fun fetchString(): g0_2<String>
}
