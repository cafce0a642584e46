/*
 * Numeric EditText whose input filter works out the text each edit would produce, then either
 * accepts it or keeps the text it would replace. setLimit stores the bounds and installs the
 * filter, so nothing is checked until setLimit is called.
 */
package com.kotlin.base.widgets

import android.content.Context
import android.text.InputFilter
import android.text.Spanned
import android.util.AttributeSet
import android.widget.Toast
import com.kotlin.base.widgets.keyboard.SecurityEditText

/**
 * 有上限的数字输入框：setLimit 后最多 decimalCount 位小数，输入后的值不能超过 maxValue
 * （超过时拒绝这次输入并提示 messagePrefix + 上限）
 */
class LimitEditText @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = android.R.attr.editTextStyle) :
    SecurityEditText(context, attrs, defStyleAttr) {

    var maxValue: Double = Double.MAX_VALUE
        private set
    var decimalCount: Int = Int.MAX_VALUE
        private set
    var messagePrefix: String = ""
        private set

    private val limitFilter = InputFilter { source, start, end, dest, dstart, dend -> filterInput(source, start, end, dest, dstart, dend) }

    fun setLimit(maxValue: Double, decimalCount: Int, messagePrefix: String) {
        this.maxValue = maxValue
        this.decimalCount = decimalCount
        this.messagePrefix = messagePrefix
        // Any earlier copy of this filter is removed before it is appended, so repeated setLimit
        // calls keep exactly one copy and other filters stay in place.
        filters = filters.filter { it !== limitFilter }.toTypedArray() + limitFilter
    }

    private fun filterInput(source: CharSequence, start: Int, end: Int, dest: Spanned, dstart: Int, dend: Int): CharSequence? {
        // Builds the would-be text; e.g. dest "12.3" with "4" typed at the end gives "12.34".
        val result = dest.substring(0, dstart) + source.subSequence(start, end) + dest.substring(dend)
        // Empty text and a lone "." or "-" are let through as partial input.
        if (result.isEmpty() || result == "." || result == "-") return null
        // refusing keeps the text being replaced, so the field is left as it was
        val refused = dest.subSequence(dstart, dend)
        val dot = result.indexOf('.')
        // With decimalCount 2, "12.345" has 3 digits after the dot and is refused; with 0, any dot
        // is refused.
        if (dot >= 0 && (decimalCount == 0 || result.length - dot - 1 > decimalCount)) return refused
        // Text that does not parse, such as "1-2", is refused.
        val value = result.toDoubleOrNull() ?: return refused
        if (value > maxValue) {
            Toast.makeText(context, messagePrefix + java.text.NumberFormat.getNumberInstance(java.util.Locale.US).format(maxValue), Toast.LENGTH_SHORT).show()
            return refused
        }
        return null
    }
}
