/*
 * Glide target that sets the ImageView's height from its current width and the image's aspect
 * ratio, then shows the image.
 */
package com.kotlin.base.widgets

import android.graphics.drawable.Drawable
import android.widget.ImageView
import com.bumptech.glide.request.target.DrawableImageViewTarget

/**
 * Glide 目标：图片按 ImageView 的宽度等比缩放，高度随图片比例调整（宽度未知时不改高度）
 */
class ImageTarget(view: ImageView) : DrawableImageViewTarget(view) {

    override fun setResource(resource: Drawable?) {
        val w = view.width
        if (resource != null && w > 0 && resource.intrinsicWidth > 0) {
            val params = view.layoutParams
            // Integer maths, e.g. width 300 with a 400×200 image gives 300 * 200 / 400 = 150.
            params.height = w * resource.intrinsicHeight / resource.intrinsicWidth
            view.layoutParams = params
        }
        super.setResource(resource)
    }
}
