package com.kotlin.base.utils

import android.animation.ValueAnimator
import android.view.View

/**
 * 展开/收起动画：隐藏的 view 从 0 展开到它量得的高度，显示的 view 收起到 0 后隐藏
 */
object ViewAnimUtils {
    private const val DURATION = 200L

    fun animateHeight(view: View, fullHeight: Int) {
        val expand = view.visibility != View.VISIBLE
        if (expand) {
            view.layoutParams.height = 0
            view.visibility = View.VISIBLE
        }
        val animator = if (expand) ValueAnimator.ofInt(0, fullHeight) else ValueAnimator.ofInt(view.height, 0)
        animator.duration = DURATION
        animator.addUpdateListener {
            view.layoutParams.height = it.animatedValue as Int
            view.requestLayout()
            if (!expand && it.animatedFraction >= 1f) view.visibility = View.GONE
        }
        animator.start()
    }

    /** 同 animateHeight：点一次收起，再点一次展开 */
    fun collapse(view: View, fullHeight: Int) = animateHeight(view, fullHeight)
}
