/*
 * RecyclerView divider in which the mode decides where space is reserved and painted.
 * getItemOffsets leaves lineWidth pixels below each item, to its right, or both, and onDraw fills
 * exactly those strips with one paint colour. The two methods must therefore agree on the mode.
 */
package com.kotlin.base.widgets

import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.Rect
import android.view.View
import androidx.recyclerview.widget.RecyclerView

/**
 * 分割线：orientation 1 横线（每项下方），2 网格（每项右侧和下方），其他值竖线（每项右侧）
 */
class ItemDecorationPowerful(private val orientation: Int, color: Int, private val lineWidth: Int) :
    RecyclerView.ItemDecoration() {

    private val paint = Paint(Paint.ANTI_ALIAS_FLAG).apply { this.color = color }

    override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
        when (orientation) {
            HORIZONTAL -> outRect.set(0, 0, 0, lineWidth)
            GRID -> outRect.set(0, 0, lineWidth, lineWidth)
            else -> outRect.set(0, 0, lineWidth, 0)
        }
    }

    override fun onDraw(c: Canvas, parent: RecyclerView, state: RecyclerView.State) {
        for (i in 0 until parent.childCount) {
            val child = parent.getChildAt(i)
            if (orientation == HORIZONTAL || orientation == GRID) {
                // In grid mode the bottom strip is extended by lineWidth, so it also covers the
                // corner below the right-hand strip.
                c.drawRect(child.left.toFloat(), child.bottom.toFloat(),
                    (child.right + if (orientation == GRID) lineWidth else 0).toFloat(), (child.bottom + lineWidth).toFloat(), paint)
            }
            // True for grid and for any value other than HORIZONTAL, so every mode except
            // HORIZONTAL gets the right-hand strip.
            if (orientation != HORIZONTAL) {
                c.drawRect(child.right.toFloat(), child.top.toFloat(), (child.right + lineWidth).toFloat(), child.bottom.toFloat(), paint)
            }
        }
    }

    companion object {
        const val HORIZONTAL = 1
        const val GRID = 2
        const val VERTICAL_LINE = 3
    }
}
