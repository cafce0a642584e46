package com.kotlin.base.utils

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.drawable.BitmapDrawable
import android.graphics.drawable.Drawable
import android.view.LayoutInflater
import android.view.View

/**
 * 图片工具：把布局绘成图片（列表项文字后的徽标等）
 */
object DrawableUtils {

    /** 按布局的自然大小绘制成 Drawable，边界已设好，可直接作 compound drawable 使用 */
    fun layoutToDrawable(context: Context, layoutId: Int): Drawable {
        val view = LayoutInflater.from(context).inflate(layoutId, null)
        val spec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED)
        view.measure(spec, spec)
        val width = maxOf(1, view.measuredWidth)
        val height = maxOf(1, view.measuredHeight)
        view.layout(0, 0, width, height)
        val bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888)
        view.draw(Canvas(bitmap))
        return BitmapDrawable(context.resources, bitmap).apply { setBounds(0, 0, width, height) }
    }
}
