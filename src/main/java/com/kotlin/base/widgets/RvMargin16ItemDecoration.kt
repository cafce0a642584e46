/*
 * Item decoration that paints a horizontal line dp_1 tall under each attached row except the last,
 * inset by dp_16 on both sides and filled with dividerPaint. No item offsets are set, so no space
 * is reserved for the line.
 */
package com.kotlin.base.widgets

import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Rect

import androidx.recyclerview.widget.RecyclerView

import com.kotlin.base.R
import com.kotlin.base.common.BaseApplication
import com.kotlin.base.utils.DisplayUtils

class RvMargin16ItemDecoration :RecyclerView.ItemDecoration(){

    val dividerPaint = Paint()

    init {
        dividerPaint.color = Color.parseColor("#FFEFEFEF")
    }

    override fun onDraw(c: Canvas, parent: RecyclerView, state: RecyclerView.State) {
        super.onDraw(c, parent, state)
        // Going to childCount - 1 skips the last attached child; with zero or one child nothing is
        // drawn.
        for (i in 0 until parent.childCount - 1) {
            val view = parent.getChildAt(i)
            val top = view.bottom
            var left = view.left
            left += DisplayUtils.getDimensionPixels(BaseApplication.context,R.dimen.dp_16)

            var right = view.right
            right -= DisplayUtils.getDimensionPixels(BaseApplication.context,R.dimen.dp_16)

            // The rectangle runs from the child's bottom down by dp_1 pixels.
            val dividerBounds = Rect(left, top, right, view.bottom + DisplayUtils.getDimensionPixels(BaseApplication.context, R.dimen.dp_1))
            c.drawRect(dividerBounds, dividerPaint)
        }
    }
}
