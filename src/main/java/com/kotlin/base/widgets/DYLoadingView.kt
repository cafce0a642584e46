/*
 * Draws two coloured dots that slide past each other, driven by an infinite reversing
 * ValueAnimator that writes fraction and redraws. startLoading and stopLoading may be called
 * repeatedly and in any order. Detaching from the window also stops the animation.
 */
package com.kotlin.base.widgets

import android.animation.ValueAnimator
import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.util.AttributeSet
import android.view.View
import android.view.animation.LinearInterpolator
import androidx.core.content.ContextCompat
import com.kotlin.base.R

/**
 * 加载动画：两个小球左右交换位置，startLoading 开始，stopLoading 停止
 */
class DYLoadingView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) : View(context, attrs, defStyleAttr) {

    /**
     * Readable so callers can check whether an animation is running; only this class replaces it.
     */
    var valueAnimator: ValueAnimator? = null
        private set

    private var fraction = 0f
    /**
     * Dot radius of 4dp in pixels; the wanted size is 8 radii wide and 3 tall.
     */
    private val radius = resources.displayMetrics.density * 4
    private val paintLeft = Paint(Paint.ANTI_ALIAS_FLAG).apply { color = ContextCompat.getColor(context, R.color.theme_color_main_orange_770F) }
    private val paintRight = Paint(Paint.ANTI_ALIAS_FLAG).apply { color = ContextCompat.getColor(context, R.color.theme_color_main_blue_2E5DDF) }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        setMeasuredDimension(resolveSize((radius * 8).toInt(), widthMeasureSpec), resolveSize((radius * 3).toInt(), heightMeasureSpec))
    }

    override fun onDraw(canvas: Canvas) {
        val cy = height / 2f
        // Example: at density 2 the radius is 8px, so each dot's centre moves between width/2 - 16
        // and width/2 + 16, and the two dots always mirror each other around the centre.
        val start = width / 2f - radius * 2
        val distance = radius * 4
        canvas.drawCircle(start + distance * fraction, cy, radius, paintLeft)
        canvas.drawCircle(start + distance * (1 - fraction), cy, radius, paintRight)
    }

    fun startLoading() {
        // Cancels any running animator first, so two never drive fraction at once.
        stopLoading()
        // 500 ms per direction: fraction goes from 0 to 1 and back, forever.
        valueAnimator = ValueAnimator.ofFloat(0f, 1f).apply {
            duration = 500
            repeatCount = ValueAnimator.INFINITE
            repeatMode = ValueAnimator.REVERSE
            interpolator = LinearInterpolator()
            addUpdateListener {
                fraction = it.animatedValue as Float
                invalidate()
            }
            start()
        }
    }

    fun stopLoading() {
        valueAnimator?.cancel()
        valueAnimator = null
        // Resetting fraction returns the dots to their starting ends on the next draw.
        fraction = 0f
        invalidate()
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        // Stops the infinite animator so it does not keep running for a view that is no longer
        // shown.
        stopLoading()
    }
}
