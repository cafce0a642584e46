/*
 * Unchecked exception whose constructors forward message and cause to RuntimeException, so only
 * its type distinguishes it.
 */
package com.kotlin.base.data.utils

class HttpFailException : java.lang.RuntimeException {
    constructor() : super()
    constructor(message: String?) : super(message)
    constructor(message: String?, cause: Throwable?) : super(message, cause)
    constructor(cause: Throwable?) : super(cause)
}
