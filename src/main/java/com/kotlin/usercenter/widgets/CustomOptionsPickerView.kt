/*
 * Drives three NumberPicker columns from one flat first list and two keyed maps. fill loads one
 * column and records its list in shown, which the selection getters read. onColumnChanged refills
 * every column to the right of the one that moved, from left to right, because each refill reads
 * the selection just made in the column to its left. setData loads column 0 and runs this cascade
 * without notifying, while a user scroll runs the cascade and then reports all three columns.
 */
package com.kotlin.usercenter.widgets

import android.content.Context
import android.util.AttributeSet
import android.view.Gravity
import android.widget.LinearLayout
import android.widget.NumberPicker
import com.kotlin.base.data.protocol.user.IOptionsPickerKeyBean
import com.kotlin.base.widgets.wheelview.WheelItem

/**
 * Up to three linked option wheels (province, city, district, ...). The second column lists the
 * entries that options2 keeps under the first column's selected key (IOptionsPickerKeyBean.mCode),
 * the third those that options3 keeps under the second column's key. Items show their wheelText.
 */
class CustomOptionsPickerView<T> @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : LinearLayout(context, attrs, defStyleAttr) {

    private val wheels = Array(3) { NumberPicker(context) }
    private var options1: List<T>? = null
    private var options2: Map<String, List<T>?>? = null
    private var options3: Map<String, List<T>?>? = null
    private val shown = arrayOfNulls<List<T>>(3)

    private var resetSelectedPosition = false
    private var visibleItems = 5
    private var lineSpacing = 0f
    private var textSize = 0f
    private var normalItemTextColor = 0
    private var selectedItemTextColor = 0
    private var showDivider = false
    private var dividerColor = 0
    private var dividerHeight = 0
    private var dividerPadding = 0
    private var curved = false
    private var curvedArcDirectionFactor = 0f

    private var selectedListener: ((Int, T?, Int, T?, Int, T?) -> Unit)? = null
    private var scrollStateListener: ((Int) -> Unit)? = null

    init {
        orientation = HORIZONTAL
        gravity = Gravity.CENTER
        wheels.forEachIndexed { column, wheel ->
            wheel.descendantFocusability = NumberPicker.FOCUS_BLOCK_DESCENDANTS
            wheel.wrapSelectorWheel = false
            wheel.setOnValueChangedListener { _, _, _ -> onColumnChanged(column) }
            wheel.setOnScrollListener { _, scrollState -> scrollStateListener?.invoke(scrollState) }
            // Zero width with weight 1 gives each column an equal share, and a column set to GONE
            // gives up its share.
            addView(wheel, LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f))
        }
    }

    val opt1SelectedPosition: Int get() = selectedPosition(0)
    val opt2SelectedPosition: Int get() = selectedPosition(1)
    val opt3SelectedPosition: Int get() = selectedPosition(2)
    val opt1SelectedData: T? get() = selectedData(0)
    val opt2SelectedData: T? get() = selectedData(1)
    val opt3SelectedData: T? get() = selectedData(2)

    fun setData(options1: List<T>?, options2: Map<String, List<T>?>?, options3: Map<String, List<T>?>?) {
        this.options1 = options1
        this.options2 = options2
        this.options3 = options3
        fill(0, options1)
        // notify = false keeps the initial load from reaching the listener.
        onColumnChanged(0, notify = false)
    }

    fun setOnOptionsSelectedListener(listener: (Int, T?, Int, T?, Int, T?) -> Unit) {
        selectedListener = listener
    }

    fun setOnPickerScrollStateChangedListener(listener: (Int) -> Unit) {
        scrollStateListener = listener
    }

    fun setResetSelectedPosition(reset: Boolean) {
        resetSelectedPosition = reset
    }

    fun setVisibleItems(count: Int) {
        visibleItems = count
    }

    fun setLineSpacing(spacing: Float, isDp: Boolean) {
        lineSpacing = if (isDp) spacing * resources.displayMetrics.density else spacing
    }

    fun setTextSize(size: Float, isSp: Boolean) {
        textSize = if (isSp) size * resources.displayMetrics.scaledDensity else size
    }

    fun setNormalItemTextColor(color: Int) {
        normalItemTextColor = color
    }

    fun setSelectedItemTextColor(color: Int) {
        selectedItemTextColor = color
    }

    fun setShowDivider(show: Boolean) {
        showDivider = show
    }

    fun setDividerColor(color: Int) {
        dividerColor = color
    }

    fun setDividerHeight(height: Int) {
        dividerHeight = height
    }

    fun setDividerPadding(padding: Int, isDp: Boolean) {
        dividerPadding = if (isDp) (padding * resources.displayMetrics.density).toInt() else padding
    }

    fun setCurved(curved: Boolean) {
        this.curved = curved
    }

    fun setCurvedArcDirectionFactor(factor: Float) {
        curvedArcDirectionFactor = factor
    }

    private fun selectedPosition(column: Int): Int =
        if (shown[column].isNullOrEmpty()) -1 else wheels[column].value

    private fun selectedData(column: Int): T? {
        val items = shown[column] ?: return null
        return items.getOrNull(wheels[column].value)
    }

    private fun keyOf(item: T?): String? = (item as? IOptionsPickerKeyBean)?.mCode

    private fun textOf(item: T?): String = (item as? WheelItem)?.wheelText ?: item.toString()

    private fun fill(column: Int, items: List<T>?) {
        val wheel = wheels[column]
        // Read before the range changes, because changing maxValue can clamp the current value.
        val old = wheel.value
        shown[column] = items
        // Cleared first so the previous labels never have to fit the new range while min and max
        // change.
        wheel.displayedValues = null
        if (items.isNullOrEmpty()) {
            wheel.minValue = 0
            wheel.maxValue = 0
            wheel.displayedValues = arrayOf("")
            // An empty column stays visible when it is column 0, when it is column 1 and options2
            // is set, or whenever options3 has entries; otherwise it is hidden.
            wheel.visibility = if (column == 0 || options2 != null && column == 1 || !options3.isNullOrEmpty()) VISIBLE else GONE
            return
        }
        wheel.visibility = VISIBLE
        wheel.minValue = 0
        wheel.maxValue = items.size - 1
        wheel.displayedValues = items.map { textOf(it) }.toTypedArray()
        // Keeps the old position clamped to the new list, so 7 on a list of 3 becomes 2, unless
        // resetSelectedPosition forces 0.
        wheel.value = if (resetSelectedPosition) 0 else old.coerceIn(0, items.size - 1)
    }

    /**
     * Refills the columns to the right of [column] from the selected keys, then reports the
     * selection of all three columns.
     */
    private fun onColumnChanged(column: Int, notify: Boolean = true) {
        // A change in column 0 refills column 1 from the key of its selection. A selection that is
        // not an IOptionsPickerKeyBean, or a key missing from options2, leaves column 1 empty.
        if (column < 1) fill(1, keyOf(selectedData(0))?.let { options2?.get(it) })
        // Runs after the line above so column 2 follows column 1's new selection; a change in
        // column 2 refills nothing.
        if (column < 2) fill(2, keyOf(selectedData(1))?.let { options3?.get(it) })
        if (notify) {
            // Empty columns are reported as position -1 with null data.
            selectedListener?.invoke(
                opt1SelectedPosition, opt1SelectedData,
                opt2SelectedPosition, opt2SelectedData,
                opt3SelectedPosition, opt3SelectedData
            )
        }
    }
}
