/*
 * Outline provider that gives the view a rounded-rectangle outline over its full bounds.
 */
package com.kotlin.base.widgets

import android.graphics.Outline
import android.view.View
import android.view.ViewOutlineProvider

/**
 * 圆角轮廓，配合 clipToOutline 把视图裁成圆角；radius 为 0 时用视图短边的一半（圆形）
 */
class RoundOutlineProvider(private val radius: Float = 0f) : ViewOutlineProvider() {
    override fun getOutline(view: View, outline: Outline) {
        // E.g. a 100×60 view with radius 0 gets r = 30.
        val r = if (radius > 0) radius else minOf(view.width, view.height) / 2f
        outline.setRoundRect(0, 0, view.width, view.height, r)
    }
}
