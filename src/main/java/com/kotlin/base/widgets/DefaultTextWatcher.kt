/*
 * Each callback is open with an empty body; a subclass that overrides none of them simply ignores
 * every text change.
 */
package com.kotlin.base.widgets

import android.text.Editable
import android.text.TextWatcher

/**
 * 空实现的 TextWatcher，子类只重写需要的回调
 */
open class DefaultTextWatcher : TextWatcher {
    override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}

    override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}

    override fun afterTextChanged(s: Editable?) {}
}
