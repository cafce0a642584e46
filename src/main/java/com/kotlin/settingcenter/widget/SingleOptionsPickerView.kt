/*
 * Lays out every list item as a tappable centered row in a vertical column and tracks one selected
 * index, restyling all rows on each change. setData and setItemSpacing rebuild the rows, while the
 * color and size setters only restyle them. A tap stores the index, restyles the rows and calls
 * both listeners. The selection listener has a three-column shape, but the second and third
 * positions are always 0 and null.
 */
package com.kotlin.settingcenter.widget

import android.content.Context
import android.graphics.Color
import android.util.AttributeSet
import android.util.TypedValue
import android.view.Gravity
import android.widget.LinearLayout
import android.widget.TextView
import com.kotlin.base.widgets.wheelview.WheelItem

/**
 * 单列选择器：每项一行（WheelItem 显示 wheelText，否则 toString），点一行即选中；
 * 未点时选中第一项。opt1SelectedPosition / opt1SelectedData 为当前选中项
 */
class SingleOptionsPickerView<T> @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null
) : LinearLayout(context, attrs) {

    private var data: List<T>? = null
    private var centerTextSize = 16f
    private var itemTextSize = 16f
    private var normalColor = Color.GRAY
    private var selectedColor = Color.BLACK
    private var itemSpacing = 0
    private var visibleItems = 5
    private var selectedListener: ((Int, T?, Int, T?, Int, T?) -> Unit)? = null
    private var scrollStateListener: ((Int) -> Unit)? = null

    /**
     * Reset to 0 by setData; with no data or an empty list, opt1SelectedData is null.
     */
    var opt1SelectedPosition: Int = 0
        private set
    val opt1SelectedData: T?
        get() = data?.getOrNull(opt1SelectedPosition)

    init {
        orientation = VERTICAL
    }

    fun setCenterTextSize(size: Float, isSp: Boolean) { centerTextSize = size; refresh() }
    fun setItemTextSize(size: Float, isSp: Boolean) { itemTextSize = size; refresh() }
    fun setNormalItemTextColor(color: Int) { normalColor = color; refresh() }
    fun setSelectedItemTextColor(color: Int) { selectedColor = color; refresh() }
    fun setItemSpacing(spacing: Int, isDp: Boolean) { itemSpacing = spacing; rebuild() }
    fun setShowDivider(show: Boolean) {}
    fun setCurved(curved: Boolean) {}
    fun setCurvedArcDirectionFactor(factor: Float) {}
    fun setVisibleItems(count: Int) { visibleItems = count }
    fun setDividerColor(color: Int) {}
    fun setDividerHeight(height: Int) {}

    fun setOnOptionsSelectedListener(listener: (Int, T?, Int, T?, Int, T?) -> Unit) {
        selectedListener = listener
    }

    fun setOnPickerScrollStateChangedListener(listener: (Int) -> Unit) {
        scrollStateListener = listener
    }

    fun setData(list: List<T>?) {
        data = list
        opt1SelectedPosition = 0
        rebuild()
    }

    /**
     * A null item shows as an empty row.
     */
    private fun textOf(item: T?): String = (item as? WheelItem)?.wheelText ?: item?.toString() ?: ""

    private fun rebuild() {
        removeAllViews()
        data?.forEachIndexed { index, item ->
            val tv = TextView(context)
            tv.gravity = Gravity.CENTER
            // Spacing is split between top and bottom, so a spacing of 10 gives 5 above and 5
            // below.
            tv.setPadding(0, itemSpacing / 2, 0, itemSpacing / 2)
            tv.text = textOf(item)
            // The row's index and item are captured here, so the rows must be rebuilt whenever the
            // data changes.
            tv.setOnClickListener {
                opt1SelectedPosition = index
                refresh()
                selectedListener?.invoke(index, item, 0, null, 0, null)
                // Reports scroll state 0 after each tap.
                scrollStateListener?.invoke(0)
            }
            addView(tv, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT))
        }
        refresh()
    }

    private fun refresh() {
        for (i in 0 until childCount) {
            // The cast holds because rebuild is the only place that adds children.
            val tv = getChildAt(i) as TextView
            val selected = i == opt1SelectedPosition
            tv.setTextColor(if (selected) selectedColor else normalColor)
            // Sizes are always applied in sp; the selected row uses centerTextSize and the others
            // use itemTextSize.
            tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, if (selected) centerTextSize else itemTextSize)
        }
    }
}
