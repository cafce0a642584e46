/*
 * Bridges page script calls to native code. The WebView invokes each entry point off the main
 * thread, so each one posts to the UI thread and hands onAction a method name and a parameter
 * string that is never null.
 */
package com.kotlin.business.ui

import android.app.Activity
import android.webkit.JavascriptInterface
import com.just.agentweb.AgentWeb

/**
 * 网页脚本调用原生（注册名 "android"）：invoke_native(method, params) 与 back() 在主线程交给 onAction(action, param)
 */
class JsEventHandler(
    private val onAction: (String, String) -> Unit,
    private val agentWeb: AgentWeb,
    private val activity: Activity
) {
    @JavascriptInterface
    fun invoke_native(method: String, params: String?) {
        activity.runOnUiThread { onAction(method, params ?: "") }
    }

    @JavascriptInterface
    fun invoke_native(method: String) {
        invoke_native(method, null)
    }

    /** 返回按键 */
    @JavascriptInterface
    fun back() {
        invoke_native("back", null)
    }
}
