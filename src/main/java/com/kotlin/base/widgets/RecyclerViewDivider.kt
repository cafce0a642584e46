/*
 * Solid-colour divider for linear lists. getItemOffsets reserves dividerHeight pixels after each
 * item along the list's orientation. onDraw paints that gap across the RecyclerView's full width
 * or height, inside its padding.
 */
package com.kotlin.base.widgets

import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.Rect
import android.view.View
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

/**
 * 列表分割线：orientation 为 LinearLayoutManager.VERTICAL 时画在每项下方，HORIZONTAL 时画在右侧
 */
class RecyclerViewDivider(
    context: Context?,
    private val orientation: Int,
    private val dividerHeight: Int,
    dividerColor: Int
) : RecyclerView.ItemDecoration() {

    private val paint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        color = dividerColor
        style = Paint.Style.FILL
    }

    override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
        if (orientation == LinearLayoutManager.VERTICAL) outRect.set(0, 0, 0, dividerHeight)
        else outRect.set(0, 0, dividerHeight, 0)
    }

    override fun onDraw(c: Canvas, parent: RecyclerView, state: RecyclerView.State) {
        for (i in 0 until parent.childCount) {
            val child = parent.getChildAt(i)
            // The item's margins are read so the strip starts past the margin rather than at the
            // view's edge.
            val params = child.layoutParams as RecyclerView.LayoutParams
            if (orientation == LinearLayoutManager.VERTICAL) {
                // In a vertical list the strip runs down by dividerHeight from the bottom margin
                // edge, across the width minus the left and right padding.
                val top = child.bottom + params.bottomMargin
                c.drawRect(parent.paddingLeft.toFloat(), top.toFloat(),
                    (parent.width - parent.paddingRight).toFloat(), (top + dividerHeight).toFloat(), paint)
            } else {
                // A horizontal list mirrors this: a vertical strip to the right of the right
                // margin, spanning the height inside the top and bottom padding.
                val left = child.right + params.rightMargin
                c.drawRect(left.toFloat(), parent.paddingTop.toFloat(),
                    (left + dividerHeight).toFloat(), (parent.height - parent.paddingBottom).toFloat(), paint)
            }
        }
    }
}
