package com.kotlin.purchaseorder.ui.order.detail

import android.os.Handler
import android.os.Looper

/**
 * 连续执行：[action] 在主线程上执行 [times] 次，每次间隔 [intervalMillis]；[startNow] 为 true 时第一次立即执行。
 * 采购单详情用它连续打印多份。
 */
fun runRepeatedly(times: Int, startNow: Boolean, intervalMillis: Long, action: () -> Unit) {
    val handler = Handler(Looper.getMainLooper())
    for (i in 0 until times) {
        handler.postDelayed(action, (if (startNow) i else i + 1) * intervalMillis)
    }
}
