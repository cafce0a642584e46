/*
 * A RelativeLayout that hands every touch event reaching it to a replaceable callback before
 * normal dispatch, so the callback also sees events that children go on to consume.
 */
package com.kotlin.base.widgets

import android.annotation.SuppressLint
import android.content.Context
import android.util.AttributeSet
import android.view.MotionEvent
import android.widget.RelativeLayout

/**
 * @desc 监听touch事件
 *
 */
class DispatchTouchRelativeLayout @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) : RelativeLayout(context, attrs, defStyleAttr) {

    var mDispatchTouchEvent: (event: MotionEvent) -> Unit = {}

    @SuppressLint("ClickableViewAccessibility")
    override fun dispatchTouchEvent(event: MotionEvent): Boolean {
        mDispatchTouchEvent.invoke(event)
        // The callback cannot consume or alter dispatch; the return value comes solely from the
        // normal handling.
        return super.dispatchTouchEvent(event)
    }
}
