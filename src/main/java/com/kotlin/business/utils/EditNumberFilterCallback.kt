/*
 * Decides whether the value entered in from is acceptable; to is passed alongside.
 */
package com.kotlin.business.utils

import android.widget.EditText

/**
 * 输入框价格校验回调：from 的输入是否可用
 */
interface EditNumberFilterCallback {
    fun isPriceLegal(from: EditText, to: EditText): Boolean
}
