package com.kotlin.base.utils

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.animation.ValueAnimator
import android.view.View

/**
 * Folds a view open or shut by animating its height between 0 and the height it measured when
 * shown.
 */
object ViewAnimUtils {

    private const val DURATION = 200L

    /**
     * Shown views fold shut, hidden ones open to [fullHeight].
     */
    fun animateHeight(view: View, fullHeight: Int) {
        if (view.visibility == View.VISIBLE) {
            collapse(view, fullHeight)
        } else {
            expand(view, fullHeight)
        }
    }

    /**
     * Same toggle as animateHeight: a shown view folds from [fullHeight] to 0 and is then gone.
     */
    fun collapse(view: View, fullHeight: Int) {
        if (view.visibility != View.VISIBLE) {
            expand(view, fullHeight)
            return
        }
        val animator = heightAnimator(view, fullHeight, 0)
        animator.addListener(object : AnimatorListenerAdapter() {
            override fun onAnimationEnd(animation: Animator) {
                view.visibility = View.GONE
            }
        })
        animator.start()
    }

    private fun expand(view: View, fullHeight: Int) {
        view.visibility = View.VISIBLE
        heightAnimator(view, 0, fullHeight).start()
    }

    private fun heightAnimator(view: View, from: Int, to: Int): ValueAnimator {
        val animator = ValueAnimator.ofInt(from, to)
        animator.duration = DURATION
        animator.addUpdateListener {
            val params = view.layoutParams
            params.height = it.animatedValue as Int
            view.layoutParams = params
        }
        return animator
    }
}
