/*
 * Nested scroll container that measures its child with the parent's own measure specs unchanged,
 * ignoring margins and space already used. A child can then follow the height spec given to the
 * scroll view rather than the unbounded one the base class uses.
 */
package com.kotlin.base.widgets

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.view.ViewConfiguration

class NestedScrollView @JvmOverloads constructor(
        context: Context,
        attrs: AttributeSet? = null,
        defStyleAttr: Int = 0
) : androidx.core.widget.NestedScrollView(context, attrs, defStyleAttr) {
    private var lastTouchX: Int = 0
    private var lastTouchY: Int = 0
    private var touchSlop: Int = 0

    init {
        val configuration = ViewConfiguration.get(context)
        touchSlop = configuration.scaledTouchSlop
    }

    override fun measureChildWithMargins(
            child: View, parentWidthMeasureSpec: Int,
            widthUsed: Int, parentHeightMeasureSpec: Int, heightUsed: Int
    ) {
        child.measure(parentWidthMeasureSpec, parentHeightMeasureSpec)
    }

}
