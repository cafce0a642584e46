/*
 * Draws a view onto a bitmap of the same size, laying the view out first if needed.
 */
package com.kotlin.base.utils

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.view.View

/**
 * 把 View 画成同尺寸的位图（用于分享图、海报、二维码卡片），画在窗口给它的白底上（没有自己背景的部分不透明，存成 JPEG 不发黑）；还没有布局过的 View 先按内容测量布局
 */
fun captureView(view: View): Bitmap {
    if (view.width <= 0 || view.height <= 0) {
        // UNSPECIFIED lets a view that has not been laid out size itself to its content.
        val spec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED)
        view.measure(spec, spec)
        view.layout(0, 0, view.measuredWidth, view.measuredHeight)
    }
    // At least 1 pixel each way, since createBitmap rejects zero sizes.
    val bitmap = Bitmap.createBitmap(view.width.coerceAtLeast(1), view.height.coerceAtLeast(1), Bitmap.Config.ARGB_8888)
    bitmap.eraseColor(Color.WHITE)
    view.draw(Canvas(bitmap))
    return bitmap
}
