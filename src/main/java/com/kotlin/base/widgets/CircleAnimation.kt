/*
 * Draws a filled centre circle with rings spreading out from it, and redraws itself about every 33
 * ms. Ring state lives in two parallel lists, spreadRadiuses and spreadAlphas, with one ring per
 * index. On each frame onDraw draws every ring, then grows and fades it. It adds a new ring once
 * the newest has spread past maxSpreadRadius and drops the oldest when eight exist. onSizeChanged
 * keeps the centre in the middle of the view.
 */
package com.kotlin.base.widgets

import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.util.AttributeSet
import android.view.View
import androidx.core.content.ContextCompat
import com.kotlin.base.R

class CircleAnimation constructor(context: Context?, attrs: AttributeSet?, defStyleAttr: Int?) : View(context, attrs, defStyleAttr!!) {

    private val invalidateDelay = 33
    private var maxRadius = 100
    private var maxSpreadRadius = 80
    private var spreadDistance = 5
    private var centerPaint: Paint? = null
    private var spreadPaint: Paint? = null
    private var centerX = 0f
    private var centerY = 0f
    /**
     * Kept the same length as spreadAlphas; init seeds both with one ring so that onDraw can read
     * the last element.
     */
    private val spreadRadiuses = ArrayList<Int>()
    private val spreadAlphas = ArrayList<Int>()
    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        var size = spreadRadiuses.size
        for (i in 0 until size) {
            val alpha = spreadAlphas[i]
            spreadPaint!!.alpha = alpha
            val spreadRadius = spreadRadiuses[i]
            canvas.drawCircle(centerX, centerY, (maxRadius + spreadRadius).toFloat(), spreadPaint!!)
            if (alpha > 0 && spreadRadius < 300) {
                // Alpha never drops below 1. With the default step of 5, a ring fades 255, 250,
                // and so on down to 5, then stays at 1, so only the 300 radius limit stops it
                // growing.
                spreadAlphas[i] = if (alpha - spreadDistance > 0) alpha - spreadDistance else 1
                spreadRadiuses[i] = spreadRadius + spreadDistance
            }
        }

        //绘制新的圆环
        val firstSpreadRadius = spreadRadiuses[spreadRadiuses.size - 1]
        // With the defaults, the newest ring reaches 85 after 17 frames and passes 80, so a new
        // ring starts about every 17 frames.
        if (firstSpreadRadius > maxSpreadRadius) {
            spreadRadiuses.add(0)
            spreadAlphas.add(255)
        }

        //控制扩散波的个数
        if (spreadRadiuses.size >= 8) {
            // Removing a ring at eight keeps both lists at most seven long after each frame.
            spreadAlphas.removeAt(0)
            spreadRadiuses.removeAt(0)
        }

        //绘制中心的圆
        canvas.drawCircle(centerX, centerY, maxRadius.toFloat(), centerPaint!!)

        // Schedules the next frame, so the animation keeps looping for as long as the view keeps
        // drawing.
        postInvalidateDelayed(invalidateDelay.toLong())
    }

    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        super.onSizeChanged(w, h, oldw, oldh)
        //确定中心点坐标
        centerX = w / 2f
        centerY = h / 2f
    }

    init {
        if (context != null) {
            val a = context.obtainStyledAttributes(attrs, R.styleable.SpreadView, defStyleAttr!!, 0)
            if (a != null) {
                maxRadius = a.getInt(R.styleable.SpreadView_spread_radius, maxRadius)
                maxSpreadRadius = a.getInt(R.styleable.SpreadView_spread_max_radius, maxSpreadRadius)
                val maxRadiusColor = a.getColor(R.styleable.SpreadView_spread_center_color, ContextCompat.getColor(context, R.color.colorAccent))
                val spreadColor = a.getColor(R.styleable.SpreadView_spread_spread_color, ContextCompat.getColor(context, R.color.colorAccent))
                spreadDistance = a.getInt(R.styleable.SpreadView_spread_distance, spreadDistance)
                a.recycle()

                //实心圆画笔
                centerPaint = Paint()
                centerPaint?.color = maxRadiusColor
                centerPaint?.isAntiAlias = true

                //初始化0位数据
                spreadAlphas.add(255)
                spreadRadiuses.add(0)

                //绘制扩散圆画笔
                spreadPaint = Paint()
                spreadPaint?.isAntiAlias = true
                spreadPaint?.alpha = 255
                spreadPaint?.color = spreadColor
            }
        }
    }



    @JvmOverloads
    constructor(context: Context?, attrs: AttributeSet? = null) : this(context, attrs, 0){
    }
}
