/*
 * Caps numeric input by building the text this edit would produce. If that text parses above max,
 * the filter returns the replaced span, so nothing changes.
 */
package com.kotlin.business.utils

import android.text.InputFilter
import android.widget.EditText

/**
 * 输入框数值上限：输入后的数值大于 max 时拒绝这次输入（保留原来的内容）
 */
fun EditText.setAutoLimit(max: Double) {
    val limit = InputFilter { source, start, end, dest, dstart, dend ->
        val result = dest.substring(0, dstart) + source.subSequence(start, end) + dest.substring(dend)
        val value = result.toDoubleOrNull()
        if (value != null && value > max) dest.subSequence(dstart, dend) else null
    }
    filters = filters + limit
}
