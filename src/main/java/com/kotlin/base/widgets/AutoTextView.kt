/*
 * Keeps single-line text within the view's width by shrinking the font 1px at a time from the size
 * set at construction, stopping at half of it. Every fit starts again from that original size, so
 * text that becomes shorter grows back.
 */
package com.kotlin.base.widgets

import android.content.Context
import android.util.AttributeSet
import android.util.TypedValue
import androidx.appcompat.widget.AppCompatTextView

/**
 * 单行文字放不下时逐步缩小字号（不小于原字号的一半），文字变短后恢复原字号
 */
class AutoTextView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) :
    AppCompatTextView(context, attrs, defStyleAttr) {

    /**
     * Captured once, after the superclass has applied the attributes; later setTextSize calls,
     * including those in fitText, never change it.
     */
    private val maxTextSize = textSize

    init {
        maxLines = 1
    }

    override fun onTextChanged(text: CharSequence?, start: Int, lengthBefore: Int, lengthAfter: Int) {
        super.onTextChanged(text, start, lengthBefore, lengthAfter)
        // Text set before layout arrives while the width is 0, so fitText returns early;
        // onSizeChanged fits again once the width is known.
        fitText(width)
    }

    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        super.onSizeChanged(w, h, oldw, oldh)
        if (w != oldw) fitText(w)
    }

    private fun fitText(viewWidth: Int) {
        val available = viewWidth - paddingLeft - paddingRight
        if (available <= 0) return
        var size = maxTextSize
        val content = text?.toString() ?: ""
        paint.textSize = size
        // Example: starting at 40px, text measuring 500px in 400px of space shrinks until it fits,
        // or stops at 20px even if it still overflows.
        while (size > maxTextSize / 2 && paint.measureText(content) > available) {
            size -= 1f
            paint.textSize = size
        }
        setTextSize(TypedValue.COMPLEX_UNIT_PX, size)
    }
}
