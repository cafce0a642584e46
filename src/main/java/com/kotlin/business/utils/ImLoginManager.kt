/*
 * Logs into the Tencent IM SDK through V2TIMManager and reports the outcome to an optional
 * callback: true on success, false on error. The error code and description are not passed on.
 */
package com.kotlin.business.utils

import com.tencent.imsdk.v2.V2TIMCallback
import com.tencent.imsdk.v2.V2TIMManager

object ImLoginManager {

    fun login(userId: String, userSig: String, method: ((Boolean) -> Unit)? = null) {
        V2TIMManager.getInstance().login(userId, userSig, ImLoginCallback(method))
    }

    class ImLoginCallback(private val method: ((Boolean) -> Unit)?) : V2TIMCallback {
        override fun onError(code: Int, desc: String?) {
            method?.invoke(false)
        }

        override fun onSuccess() {
            method?.invoke(true)
        }
    }
}
