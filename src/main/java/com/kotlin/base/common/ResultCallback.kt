/*
 * A two-outcome callback with no payload; a failure carries no cause.
 */
package com.kotlin.base.common

/** 无返回值的结果回调（下载、打开网页等） */
interface ResultCallback {
    fun onSuccess()

    fun onFailure()
}
