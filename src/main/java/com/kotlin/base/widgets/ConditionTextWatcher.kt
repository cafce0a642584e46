/*
 * A TextWatcher that saves the text before each change. After the change it asks the injected
 * predicate whether the new non-empty text is acceptable. On rejection it restores the saved text
 * and, for an EditText, moves the cursor back.
 */
package com.kotlin.base.widgets

import android.text.Editable
import android.text.TextWatcher
import android.widget.EditText
import android.widget.TextView

/**
 *
 * 文本变化监听实现,通过注入函数类型实现条件过滤
 */
open class ConditionTextWatcher(
    var mEditText: TextView,
    var method: (lastText: String?, str: String, editable: Editable?) -> Boolean = { _, _, _ -> true }
) :
    TextWatcher {

    protected var lastText: String? = null

    override fun afterTextChanged(s: Editable?) {
        val str: String? = s?.toString()
        // Empty text is always accepted without consulting the predicate.
        if (!str.isNullOrEmpty() && !method(lastText, str, s)) {
            // The cursor ends at str.length - lastDiff, which is the old text's length; for
            // example, 5 characters growing to 7 put the cursor at 5.
            val lastDiff = str.length - lastText!!.length
            s?.replace(0, s.length, lastText)
            if (mEditText is EditText) {
                (mEditText as EditText).setSelection(str.length - lastDiff)
            }
        }

    }

    override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {
        lastText = s.toString()
    }

    override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
    }
}
