/*
 * Launches dialer and browser intents, first checking that some activity can handle them, so
 * callers get a boolean instead of a crash.
 */
package com.kotlin.base.utils

import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.net.Uri
import com.kotlin.base.common.ResultCallback

/**
 * 打开拨号界面并填好号码；号码为空或没有可处理的应用时返回 false
 */
fun Context.makeCall(phone: String?): Boolean {
    if (phone.isNullOrBlank()) return false
    // A number such as "123" becomes the URI tel:123.
    return startViewIntent(Intent(Intent.ACTION_DIAL, Uri.parse("tel:$phone")))
}

/**
 * 用系统浏览器打开网页；没有浏览器时回调 onFailure
 */
fun openWebPage(url: String, context: Context, callback: ResultCallback?) {
    if (context.startViewIntent(Intent(Intent.ACTION_VIEW, Uri.parse(url)))) callback?.onSuccess() else callback?.onFailure()
}

private fun Context.startViewIntent(intent: Intent): Boolean = try {
    if (intent.resolveActivity(packageManager) == null) {
        false
    } else {
        // NEW_TASK is needed because the receiver may be a context that is not an Activity.
        startActivity(intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK))
        true
    }
} catch (e: ActivityNotFoundException) {
    // Also covers a handler that becomes unavailable between resolve and start.
    false
}
