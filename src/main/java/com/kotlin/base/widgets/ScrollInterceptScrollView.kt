/*
 * ScrollView that takes a gesture away from its children once the finger has moved vertically more
 * than the system touch slop since ACTION_DOWN. Horizontal movement never triggers interception
 * here. onTouchEvent catches IllegalArgumentException from the base handling and reports the event
 * as not consumed.
 */
package com.kotlin.base.widgets

import android.annotation.TargetApi
import android.content.Context
import android.os.Build
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.ViewConfiguration
import android.widget.ScrollView

import kotlin.math.abs

class ScrollInterceptScrollView : ScrollView {
    private var lastRawX = 0
    private var lastRawY = 0
    private var touchSlop = 0

    @JvmOverloads
    constructor(
        context: Context, attrs: AttributeSet? = null,
        defStyleAttr: Int = 0
    ) : super(context, attrs, defStyleAttr) {
        val configuration = ViewConfiguration.get(context)
        // Scaled touch slop is in pixels for this device's density.
        touchSlop = configuration.scaledTouchSlop
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    constructor(
        context: Context, attrs: AttributeSet,
        defStyleAttr: Int, defStyleRes: Int
    ) : super(context, attrs, defStyleAttr, defStyleRes) {
        val configuration = ViewConfiguration.get(context)
        touchSlop = configuration.scaledTouchSlop
    }

    public override fun onInterceptTouchEvent(ev: MotionEvent): Boolean {
        when (ev.action) {
            MotionEvent.ACTION_DOWN -> {
                lastRawX = ev.rawX.toInt() // 记录按下X坐标值
                lastRawY = ev.rawY.toInt() // 记录按下Y坐标值
                // The base class still sees DOWN so it can set up its own drag tracking, but the
                // result is ignored and the DOWN is never intercepted.
                super.onInterceptTouchEvent(ev)
                return false
            }

            MotionEvent.ACTION_MOVE -> {
                // Measured from the DOWN point, not the last MOVE, so slow drift adds up: with a
                // slop of 8, moving 9 pixels from the start returns true.
                val moveY = ev.rawY.toInt() - lastRawY
                if (abs(moveY) > touchSlop) {
                    return true
                }
            }

            MotionEvent.ACTION_UP -> {}
            else -> {}
        }
        return false
    }

    override fun onTouchEvent(ev: MotionEvent?): Boolean {
        try {
            // Any IllegalArgumentException from the base class is turned into an unconsumed event.
            return super.onTouchEvent(ev)
        } catch (e: IllegalArgumentException) {
            return false
        }
    }
}
