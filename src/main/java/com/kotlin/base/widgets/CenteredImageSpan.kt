/*
 * Draws an image span centred on the midpoint of the font's ascent and descent, rather than on the
 * line bottom or the baseline. The constructors only forward to ImageSpan, and only draw is
 * overridden, so sizing stays with the superclass.
 */
package com.kotlin.base.widgets

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.drawable.Drawable
import android.net.Uri
import android.text.style.ImageSpan

class CenteredImageSpan: ImageSpan{
    constructor(context: Context, resourceId: Int) : super(context, resourceId)
    constructor(context: Context, resourceId: Int, verticalAlignment: Int) : super(context, resourceId, verticalAlignment)
    constructor(drawable: Drawable) : super(drawable)
    constructor(drawable: Drawable, verticalAlignment: Int) : super(drawable, verticalAlignment)
    constructor(b: Bitmap) : super(b)
    constructor(b: Bitmap, verticalAlignment: Int) : super(b, verticalAlignment)
    constructor(context: Context, bitmap: Bitmap) : super(context, bitmap)
    constructor(context: Context, bitmap: Bitmap, verticalAlignment: Int) : super(context, bitmap, verticalAlignment)
    constructor(drawable: Drawable, source: String) : super(drawable, source)
    constructor(drawable: Drawable, source: String, verticalAlignment: Int) : super(drawable, source, verticalAlignment)
    constructor(context: Context, uri:Uri) : super(context, uri)
    constructor(context: Context, uri:Uri, verticalAlignment: Int) : super(context,uri,verticalAlignment)

    override fun draw(
        canvas: Canvas,
        text: CharSequence?,
        start: Int,
        end: Int,
        x: Float,
        top: Int,
        y: Int,
        bottom: Int,
        paint: Paint
    ) {
        val b = drawable
        val fm = paint.fontMetricsInt
        // The midpoint of the glyph range minus half the drawable height. For example, y=100,
        // ascent=-30 and descent=10 give (110+70)/2=90, and bounds.bottom=40 gives transY=70, so
        // the image covers 70 to 110 when its bounds start at 0.
        val transY = (y + fm.descent + y + fm.ascent) / 2 - b.bounds.bottom / 2
        // save and restore keep the translation from affecting later drawing on the canvas.
        canvas.save()
        canvas.translate(x, transY.toFloat())
        b.draw(canvas)
        canvas.restore()
    }
}
