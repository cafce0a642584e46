package com.kotlin.business.ui

import android.app.Activity
import android.webkit.JavascriptInterface
import com.just.agentweb.AgentWeb

/**
 * H5 页面通过 window.android 调用原生：invoke_native(方法, 参数) 与 back() 在主线程交给 handler(方法, 参数)
 */
class JsEventHandler(
    private val handler: (String, String) -> Unit,
    private val agentWeb: AgentWeb?,
    private val activity: Activity
) {

    @JavascriptInterface
    fun invoke_native(method: String, params: String?) {
        activity.runOnUiThread { handler(method, params ?: "") }
    }

    @JavascriptInterface
    fun invoke_native(method: String) {
        invoke_native(method, null)
    }

    @JavascriptInterface
    fun back() {
        invoke_native("back", null)
    }
}
