/*
 * Reports an image-saving result: onSuccess on completion, onError with the cause.
 */
package com.kotlin.base.common

interface SaveImagesCallback {
    fun onSuccess()

    fun onError(error: Throwable)
}
