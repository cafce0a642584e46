/*
 * Gives an EditText hint its own text size by wrapping the hint in an absolute-size span.
 */
package com.kotlin.base.ext

import android.text.Spannable
import android.text.SpannableString
import android.text.style.AbsoluteSizeSpan
import android.widget.EditText
import com.kotlin.base.utils.DisplayUtils

/**
 * 设置输入框hint字体大小
 */
fun EditText.setHintWithFontSize(text: String, fontSizeDimensionDp: Int) {
    val ss = SpannableString(text)
    // false means the size is read as pixels, the unit getDimensionResPixels returns.
    val ab = AbsoluteSizeSpan(
        DisplayUtils.getDimensionResPixels(
            fontSizeDimensionDp
        ), false
    )
    ss.setSpan(ab, 0, ss.length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
    this.hint = ss
}
