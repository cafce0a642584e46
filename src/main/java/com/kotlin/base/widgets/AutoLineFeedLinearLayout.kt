/*
 * Lays out visible children left to right in rows, starting a new row whenever the next child plus
 * its margins would pass the right padding edge. onMeasure and onLayout apply the same greedy
 * wrapping rule, so the rows sized in measure are the rows placed in layout, and gone children
 * take no space. The layout-params overrides make every child carry MarginLayoutParams, which both
 * passes cast to.
 */
package com.kotlin.base.widgets

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.view.ViewGroup

/**
 * Description: 自动换行布局，子 view 从左到右排列，一行放不下时换到下一行
 */
open class AutoLineFeedLinearLayout @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) : ViewGroup(context, attrs, defStyleAttr) {

    /**
     * Widens the inherited protected method to public, so other code can add children without
     * requesting a layout.
     */
    public override fun addViewInLayout(child: View?, index: Int, params: LayoutParams?, preventRequestLayout: Boolean): Boolean {
        return super.addViewInLayout(child, index, params, preventRequestLayout)
    }

    override fun generateLayoutParams(attrs: AttributeSet?): LayoutParams = MarginLayoutParams(context, attrs)

    override fun generateDefaultLayoutParams(): LayoutParams = MarginLayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT)

    override fun generateLayoutParams(p: LayoutParams?): LayoutParams = MarginLayoutParams(p)

    /**
     * Any other params type is converted through generateLayoutParams(p), which keeps the margin
     * casts below valid.
     */
    override fun checkLayoutParams(p: LayoutParams?): Boolean = p is MarginLayoutParams

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        // A size of 0, typical of an unspecified spec, is treated as unlimited width, so all
        // children fall on one row.
        val maxWidth = MeasureSpec.getSize(widthMeasureSpec).let { if (it == 0) Int.MAX_VALUE else it } - paddingLeft - paddingRight
        var lineWidth = 0
        var lineHeight = 0
        var usedWidth = 0
        var totalHeight = 0
        for (i in 0 until childCount) {
            val child = getChildAt(i)
            if (child.visibility == View.GONE) continue
            // Each child is measured against the full width with nothing counted as used, so a
            // child may be as wide as a whole row.
            measureChildWithMargins(child, widthMeasureSpec, 0, heightMeasureSpec, 0)
            val lp = child.layoutParams as MarginLayoutParams
            val w = child.measuredWidth + lp.leftMargin + lp.rightMargin
            val h = child.measuredHeight + lp.topMargin + lp.bottomMargin
            // The lineWidth > 0 check puts an oversized first child on its own row instead of
            // leaving an empty row before it. Example: with maxWidth 300 and children 120, 120 and
            // 100 wide, the rows are 240 and 100, usedWidth is 240, and the height is the sum of
            // both row heights.
            if (lineWidth + w > maxWidth && lineWidth > 0) {
                usedWidth = maxOf(usedWidth, lineWidth)
                totalHeight += lineHeight
                lineWidth = 0
                lineHeight = 0
            }
            lineWidth += w
            lineHeight = maxOf(lineHeight, h)
        }
        // The last row is never closed inside the loop, so it is added here.
        usedWidth = maxOf(usedWidth, lineWidth)
        totalHeight += lineHeight
        // resolveSize lets an exact or at-most spec cap the content size.
        setMeasuredDimension(
            resolveSize(usedWidth + paddingLeft + paddingRight, widthMeasureSpec),
            resolveSize(totalHeight + paddingTop + paddingBottom, heightMeasureSpec)
        )
    }

    override fun onLayout(changed: Boolean, l: Int, t: Int, r: Int, b: Int) {
        // Right limit inside the padding. A child wraps when it would pass this limit, unless it
        // is first in its row (x still at paddingLeft), mirroring the lineWidth check in
        // onMeasure.
        val maxRight = r - l - paddingRight
        var x = paddingLeft
        var y = paddingTop
        var lineHeight = 0
        for (i in 0 until childCount) {
            val child = getChildAt(i)
            if (child.visibility == View.GONE) continue
            val lp = child.layoutParams as MarginLayoutParams
            val w = child.measuredWidth + lp.leftMargin + lp.rightMargin
            val h = child.measuredHeight + lp.topMargin + lp.bottomMargin
            if (x + w > maxRight && x > paddingLeft) {
                x = paddingLeft
                y += lineHeight
                lineHeight = 0
            }
            // The child sits inside its margins, while x and row height advance by the full size
            // including margins.
            child.layout(x + lp.leftMargin, y + lp.topMargin, x + lp.leftMargin + child.measuredWidth, y + lp.topMargin + child.measuredHeight)
            x += w
            lineHeight = maxOf(lineHeight, h)
        }
    }
}
