/*
 * Callback contract that delivers either a received Uri or the error raised instead.
 */
package com.kotlin.base.common

import android.net.Uri

interface UriCallback {
    fun onUriReceived(uri: Uri)

    fun onError(e: Throwable)
}
