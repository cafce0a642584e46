/*
 * Grid layout manager that can wrap its content. When a dimension is not EXACTLY specified,
 * onMeasure fills a shared two-slot buffer through measureItem and adds one item size per row or
 * column. Two flags can switch off scrolling on either axis, but they can only narrow what
 * GridLayoutManager already allows.
 */
package com.kotlin.base.adapter

import android.content.Context
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView

class FullyGridLayoutManager : GridLayoutManager {

    /**
     * Combined with the superclass answer in canScrollVertically, so false blocks vertical
     * scrolling even when the orientation would permit it.
     */
    var verticalScrollEnabled: Boolean = true
    var horizontalScrollEnabled: Boolean = true

    constructor(context: Context?, spanCount: Int, orientation: Int, reverseLayout: Boolean) : super(
        context,
        spanCount,
        orientation,
        reverseLayout
    )

    constructor(context: Context?, spanCount: Int) : super(context, spanCount)

    val layoutState = RecyclerView.State()
    /**
     * Scratch buffer reused by every measureItem call. Slot 0 holds the width and slot 1 the
     * height, both including margins.
     */
    private val measuredSizes = IntArray(2)



    /**
     * 非 EXACTLY 模式下，按子项尺寸累加得到包裹内容的宽高。
     */
    override fun onMeasure(
        recycler: RecyclerView.Recycler,
        state: RecyclerView.State,
        widthSpec: Int,
        heightSpec: Int
    ) {
        val widthMode = View.MeasureSpec.getMode(widthSpec)
        val heightMode = View.MeasureSpec.getMode(heightSpec)
        val widthSize = View.MeasureSpec.getSize(widthSpec)
        val heightSize = View.MeasureSpec.getSize(heightSpec)

        var width = 0
        var height = 0
        val count = itemCount
        val span = spanCount

        for (i in 0 until count) {
            measureItem(
                recycler, i,
                View.MeasureSpec.makeMeasureSpec(i, View.MeasureSpec.UNSPECIFIED),
                View.MeasureSpec.makeMeasureSpec(i, View.MeasureSpec.UNSPECIFIED),
                measuredSizes
            )
            // A size is added only when i is a multiple of span, which is where a new row
            // (vertical) or column (horizontal) starts. For example, vertical with span 3 and 7
            // items: i = 0, 3 and 6 add three heights, and the width is taken from i = 0 alone.
            if (getOrientation() == HORIZONTAL) {
                if (i % span == 0) width += measuredSizes[0]
                if (i == 0) height = measuredSizes[1]
            } else {
                if (i % span == 0) height += measuredSizes[1]
                if (i == 0) width = measuredSizes[0]
            }
        }

        // An EXACTLY spec keeps its own size. AT_MOST and UNSPECIFIED both take the summed content
        // size, which is not clamped to the spec size.
        setMeasuredDimension(
            if (widthMode == View.MeasureSpec.EXACTLY) widthSize else width,
            if (heightMode == View.MeasureSpec.EXACTLY) heightSize else height
        )
    }

    /**
     * 测量第 0 个子项，把含外边距的宽高写入 measuredDimension。
     */
    private fun measureItem(
        recycler: RecyclerView.Recycler, position: Int,
        widthSpec: Int, heightSpec: Int,
        measuredDimension: IntArray
    ) {
        // When position is not below itemCount, measuredSizes keeps the values from
        // the previous item.
        if (position < itemCount) {
            try {
                // Position 0 is fetched whatever position is passed, so each measurement is taken
                // from the first item's view.
                val view: View = recycler.getViewForPosition(0)
                val layoutParams = view.layoutParams as RecyclerView.LayoutParams
                // The layout manager's padding is passed as space already used, so the child spec
                // leaves room for it.
                view.measure(
                    ViewGroup.getChildMeasureSpec(
                        widthSpec,
                        paddingLeft + paddingRight, layoutParams.width
                    ),
                    ViewGroup.getChildMeasureSpec(
                        heightSpec,
                        paddingTop + paddingBottom, layoutParams.height
                    )
                )
                measuredDimension[0] =
                    view.measuredWidth + layoutParams.leftMargin + layoutParams.rightMargin
                measuredDimension[1] =
                    view.measuredHeight + layoutParams.bottomMargin + layoutParams.topMargin
                // Hands the measured view back to the recycler so the real layout pass can reuse
                // it.
                recycler.recycleView(view)
            } catch (e: Exception) {
                // The failure is only printed, and measuredDimension keeps whatever the previous
                // call wrote.
                e.printStackTrace()
            }
        }
    }

    override fun canScrollVertically(): Boolean {
        return verticalScrollEnabled && super.canScrollVertically()
    }

    override fun canScrollHorizontally(): Boolean {
        return horizontalScrollEnabled && super.canScrollHorizontally()
    }
}
