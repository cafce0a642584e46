/*
 * Shows a failure as a toast: a BaseException's own msg, otherwise the given default or a fixed
 * fallback text.
 */
package com.kotlin.base.utils

import com.kotlin.base.rx.BaseException

/**
 * 错误提示
 */
object ErrorUtils {
    fun showError(throwable: Throwable?, defaultErrorMsg: String? = null) {
        val msg = defaultErrorMsg ?: "数据加载出错"
        when (throwable) {
            is BaseException -> ToastUtils.showMessage(throwable.msg)
            else -> ToastUtils.showMessage(msg)
        }
    }
}
