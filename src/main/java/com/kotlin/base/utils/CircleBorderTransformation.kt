/*
 * Glide transformation that crops the centre of an image to a square, paints it as a circle and
 * strokes a border ring over its edge. The border width is taken in dp and turned into pixels with
 * the system display density. The output bitmap is taken from Glide's pool when one is available.
 */
package com.kotlin.base.utils

import android.content.Context
import android.content.res.Resources
import android.graphics.Bitmap
import android.graphics.BitmapShader
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.Shader
import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation
import java.security.MessageDigest
import kotlin.math.min

class CircleBorderTransformation(context: Context?, borderWidth: Int, borderColor: Int) : BitmapTransformation() {

    /**
     * Converted once with the system density; for example, 2 dp at density 2 becomes 4 px.
     */
    private val borderWidthPx = borderWidth * Resources.getSystem().displayMetrics.density
    private val borderPaint = Paint().apply {
        isDither = true
        isAntiAlias = true
        color = borderColor
        style = Paint.Style.STROKE
        strokeWidth = borderWidthPx
    }

    private fun createCircularBitmap(pool: BitmapPool, source: Bitmap?): Bitmap? {
        if (source == null) return null

        val size = min(source.width, source.height).toFloat()
        // The side length is the shorter edge minus half the stroke. For a 100x80 source with a 4
        // px border, that is 78, and the crop starts at (11, 1).
        val inset = (size - borderWidthPx / 2).toInt()
        val squaredBitmap = Bitmap.createBitmap(source, (source.width - inset) / 2, (source.height - inset) / 2, inset, inset)
        val bitmap = pool.get(inset, inset, Bitmap.Config.ARGB_8888) ?: Bitmap.createBitmap(inset, inset, Bitmap.Config.ARGB_8888)
        val canvas = Canvas(bitmap)

        val paint = Paint().apply {
            shader = BitmapShader(squaredBitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP)
            isAntiAlias = true
        }

        val radius = inset / 2f
        // The image circle is filled first so the border is drawn on top of it. The border radius
        // is reduced by half the stroke so the whole ring stays inside the bitmap.
        canvas.drawCircle(radius, radius, radius, paint)
        canvas.drawCircle(radius, radius, radius - borderWidthPx / 2, borderPaint)

        return bitmap
    }

    override fun transform(pool: BitmapPool, toTransform: Bitmap, outWidth: Int, outHeight: Int): Bitmap {
        // The helper returns null only for a null source, and Glide's parameter here is non-null.
        return createCircularBitmap(pool, toTransform)!!
    }

    override fun updateDiskCacheKey(messageDigest: MessageDigest) {

    }

    val className: String
        get() = javaClass.name
}
