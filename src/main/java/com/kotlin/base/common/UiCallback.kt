/*
 * Lets work report to the UI: messages, typed data, and progress.
 */
package com.kotlin.base.common

interface UiCallback {
    fun showMessage(msg: String)

    fun <T> onData(data: T)

    fun onProgress(process: Int)
}
