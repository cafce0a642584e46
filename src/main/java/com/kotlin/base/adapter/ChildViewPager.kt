/*
 * On each touch-down the pager asks its parent about interception based on the adapter's page
 * count, then dispatches as usual. The subclass adds a canSwipe switch: when it is false, the
 * pager neither intercepts nor handles touches. Drags then reach the children, while setting
 * currentItem still changes pages.
 */
package com.kotlin.base.adapter

import android.content.Context
import android.util.AttributeSet
import android.view.MotionEvent
import androidx.viewpager.widget.ViewPager

/**
 * 嵌在可横滑父布局里的 ViewPager：自己还能横滑时不让父布局拦截触摸
 */
open class ChildViewPager @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    ViewPager(context, attrs) {

    override fun dispatchTouchEvent(ev: MotionEvent): Boolean {
        if (ev.action == MotionEvent.ACTION_DOWN) {
            parent?.requestDisallowInterceptTouchEvent(adapter?.count ?: 0 > 1)
        }
        return super.dispatchTouchEvent(ev)
    }
}

/**
 * canSwipe 为 false 时不能手指滑动切页，只能 currentItem 切换
 */
class NoSwipeChildViewPager @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    ChildViewPager(context, attrs) {

    var canSwipe = true

    override fun onInterceptTouchEvent(ev: MotionEvent): Boolean = canSwipe && super.onInterceptTouchEvent(ev)

    override fun onTouchEvent(ev: MotionEvent): Boolean = canSwipe && super.onTouchEvent(ev)
}
