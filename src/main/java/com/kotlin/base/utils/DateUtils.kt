package com.kotlin.base.utils

import android.graphics.Paint

object DateUtils {

    /** How many characters of [text] fit into [width] pixels with [paint]. */
    fun fitTextLength(paint: Paint, text: String, width: Int): Int =
        paint.breakText(text, true, width.toFloat(), null)

    /** The width of [text] in pixels with [paint]. */
    fun measureText(paint: Paint, text: String): Float = paint.measureText(text)
}
