/*
 * Throwable carrying the server status code and message of a failed response.
 */
package com.kotlin.base.rx

class BaseException(
    val status: Long,
    val msg: String
) : Throwable()
