/*
 * Image view with only its top two corners rounded to the common_radius dimension. Each draw
 * renders the normal view into an offscreen ARGB bitmap, erases everything outside a rounded
 * rectangle with a CLEAR-mode path, copies the result onto the real canvas and recycles the
 * bitmap.
 */
package com.kotlin.base.widgets

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.Path
import android.graphics.PorterDuff
import android.graphics.PorterDuffXfermode
import android.graphics.RectF
import android.util.AttributeSet
import android.widget.ImageView

import com.kotlin.base.R

import org.jetbrains.anko.dimen

class RoundRectImageView @JvmOverloads constructor(
        context: Context,
        attrs: AttributeSet? = null,
        defStyleAttr: Int = 0
) : ImageView(context, attrs, defStyleAttr) {
    private val cornerRadii: FloatArray
    val radius: Float// 圆角大小

    init {
        radius = getContext().dimen(R.dimen.common_radius).toFloat()
        // Radii come as x,y pairs for top-left, top-right, bottom-right and bottom-left, so only
        // the top corners are rounded.
        cornerRadii = floatArrayOf(radius, radius, radius, radius, 0f, 0f, 0f, 0f)
    }

    private fun drawRoundRectMask(paramCanvas: Canvas) {
        val paint = Paint()
        paint.isAntiAlias = true
        paint.xfermode = PorterDuffXfermode(PorterDuff.Mode.CLEAR)

        val path = Path()
        path.addRoundRect(RectF(0f, 0f, width.toFloat(), height.toFloat()), cornerRadii, Path.Direction.CW)
        // The inverse fill covers the area outside the rounded rectangle, so CLEAR erases just the
        // corners.
        path.fillType = Path.FillType.INVERSE_WINDING
        paramCanvas.drawPath(path, paint)
    }

    override fun draw(paramCanvas: Canvas) {
        // Needs a laid-out view, since createBitmap rejects a zero width or height.
        var tmpBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888)
        var tmpCanvas = Canvas(tmpBitmap!!)
        if(tmpBitmap!!.isRecycled){
            tmpBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888)
            tmpCanvas = Canvas(tmpBitmap!!)
        }
        // Background and image both go into the offscreen canvas so the mask can erase both at the
        // corners.
        super.draw(tmpCanvas)

        //绘制圆角和矩形之间多出的部分，否则有黑色区域或者图片内容（View背景部分）
        drawRoundRectMask(tmpCanvas)

        val paint = Paint()
        paint.xfermode = null
        paramCanvas.drawBitmap(tmpBitmap!!, 0f, 0f, paint)
        tmpBitmap!!.recycle()
    }
}
