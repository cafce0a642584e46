/*
 * Base TextWatcher whose three callbacks do nothing, so subclasses override only the hooks they
 * need.
 */
package com.kotlin.goodscenter.ui.search.activity

import android.text.Editable
import android.text.TextWatcher

/**
 * 空实现的 TextWatcher，子类按需重写
 */
open class NoOpTextWatcher : TextWatcher {
    override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) = Unit
    override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) = Unit
    override fun afterTextChanged(s: Editable?) = Unit
}
