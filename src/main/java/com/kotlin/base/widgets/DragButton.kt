/*
 * Image button moved by setting its translation. A press records the starting touch point and
 * translation; a move beyond the touch slop turns into a drag clamped to the bounds; a release
 * without dragging counts as a click. packUp and unfold animate translationX relative to maxX and
 * remember which state was applied, so repeating the same call only changes the icon.
 */
package com.kotlin.base.widgets

import android.content.Context
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.ViewConfiguration
import androidx.appcompat.widget.AppCompatImageView

/**
 * 可拖动的悬浮按钮：按住拖动（平移限制在 minX..maxX、minY..maxY 内），没拖动时算点击；
 * packUp 收起（贴右边只露一半）、unfold 展开，并换背景图标
 */
class DragButton @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    AppCompatImageView(context, attrs) {

    /**
     * Bounds for the translation; while dragging, the button's far edge is kept at or before maxX
     * and maxY.
     */
    var minX = 0
    var maxX = Int.MAX_VALUE
    var minY = 0
    var maxY = Int.MAX_VALUE

    private var downX = 0f
    private var downY = 0f
    private var startTransX = 0f
    private var startTransY = 0f
    private var dragging = false
    private var packedUp = false
    /**
     * Movement up to this many pixels on both axes still counts as a tap.
     */
    private val touchSlop = ViewConfiguration.get(context).scaledTouchSlop

    override fun onTouchEvent(event: MotionEvent): Boolean {
        when (event.actionMasked) {
            MotionEvent.ACTION_DOWN -> {
                // Raw screen coordinates are used because the view's own translation changes while
                // it is dragged.
                downX = event.rawX
                downY = event.rawY
                startTransX = translationX
                startTransY = translationY
                dragging = false
            }
            MotionEvent.ACTION_MOVE -> {
                val dx = event.rawX - downX
                val dy = event.rawY - downY
                if (!dragging && (Math.abs(dx) > touchSlop || Math.abs(dy) > touchSlop)) dragging = true
                if (dragging) {
                    // maxOf keeps the upper limit at least minX, because coerceIn throws when the
                    // range is empty.
                    translationX = (startTransX + dx).coerceIn(minX.toFloat(), maxOf(minX, maxX - width).toFloat())
                    translationY = (startTransY + dy).coerceIn(minY.toFloat(), maxOf(minY, maxY - height).toFloat())
                }
            }
            MotionEvent.ACTION_UP -> if (!dragging) performClick()
        }
        // Always consuming the event keeps MOVE and UP events coming to this view.
        return true
    }

    /** 收起：移到右边只露出一半 */
    fun packUp(iconRes: Int) {
        setBackgroundResource(iconRes)
        if (packedUp) return
        packedUp = true
        // Example: maxX 1080 and width 160 give 1000, so 80px lie beyond maxX.
        animate().translationX((maxX - width / 2).toFloat()).setDuration(200).start()
    }

    /** 展开：整个按钮回到右边界内 */
    fun unfold(iconRes: Int) {
        setBackgroundResource(iconRes)
        if (!packedUp) return
        packedUp = false
        // With the same numbers, 1080 - 200 = 880, which leaves a 40px gap before maxX.
        animate().translationX((maxX - width * 5 / 4).toFloat()).setDuration(200).start()
    }
}
