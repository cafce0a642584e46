package com.kotlin.base.widgets.dynamicview

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout

/**
 * Layout of view groups that are used to dynamically render layout.
 *
 */
open class DynamicLinearLayout @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) : LinearLayout(context, attrs, defStyleAttr) {

    /**
     * Refresh layout data, trigger the layout, measure, and finally cause the draw.
     */
    fun refresh() {
        // requestLayout re-runs measure and layout; invalidate also forces a redraw when bounds
        // stay unchanged.
        this.requestLayout()
        this.invalidate()
    }

    /**
     * Delegates unchanged; unlike addView, this does not request layout or invalidate, so follow
     * with refresh().
     */
    public override fun addViewInLayout(child: View?, index: Int, params: ViewGroup.LayoutParams?): Boolean {
        return super.addViewInLayout(child, index, params)
    }

    public override fun addViewInLayout(child: View?, index: Int, params: ViewGroup.LayoutParams?, preventRequestLayout: Boolean): Boolean {
        return super.addViewInLayout(child, index, params, preventRequestLayout)
    }
}
