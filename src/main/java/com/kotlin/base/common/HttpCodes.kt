/*
 * Response code constants; CODE_TOO_MANY_REQUESTS is an Int while the others are Long.
 */
package com.kotlin.base.common

class HttpCodes {

    companion object {

        const val CODE_WARNING: Long = 299
        const val CODE_OK: Long = 200
        const val CODE_DEFAULT: Long = 0
        const val CODE_TOO_MANY_REQUESTS: Int = 429
    }
}
