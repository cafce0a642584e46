/*
 * Scanner-style overlay that draws four corner brackets along its edges and a horizontal gradient
 * line that moves up and down. An ObjectAnimator on the scanStepY property calls setScanStepY,
 * which stores the position in scanStep and invalidates, so onDraw repaints the line at the new
 * height. The animation starts on every size change, restarts on reattach if one was created
 * before, and is cancelled on detach. Colour, step, speed and thickness can come from the
 * ScanWaveView styleable attributes.
 */
package com.kotlin.base.widgets

import android.animation.ObjectAnimator
import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Canvas
import android.graphics.LinearGradient
import android.graphics.Paint
import android.graphics.Shader
import android.os.Build
import android.util.AttributeSet
import android.view.View
import android.view.animation.LinearInterpolator

import androidx.annotation.RequiresApi

import com.kotlin.base.R

import kotlin.math.max
import kotlin.math.min

class ScanWaveView : View {
    private var scanColor = 0xFF00FF00.toInt() // default color
    /**
     * Current position of the scan line, drawn at scanStep plus the 18 dp inset.
     */
    private var scanStep = 5
    /**
     * Milliseconds for one full down-and-back cycle.
     */
    private var scanSpeed = 6000
    /**
     * Stroke width in pixels for the corners and the scan line.
     */
    private var lineThick = 4

    var transAnimation: ObjectAnimator? = null

    constructor(context: Context) : super(context)
    constructor(context: Context, attrs: AttributeSet) : super(context, attrs) {
        readAttributes(attrs, 0, 0)
    }

    constructor(context: Context, attrs: AttributeSet, defStyleAttr: Int) : super(
        context,
        attrs,
        defStyleAttr
    ) {
        readAttributes(attrs, defStyleAttr, 0)
    }

    @RequiresApi(Build.VERSION_CODES.LOLLIPOP)
    constructor(context: Context, attrs: AttributeSet, defStyleAttr: Int, defStyleRes: Int) : super(
        context,
        attrs,
        defStyleAttr,
        defStyleRes
    ) {
        readAttributes(attrs, defStyleAttr, defStyleRes)
    }

    private fun dpToPx(dpValue: Float): Int {
        val context: Context = context ?: return 0
        val scale = context.resources.displayMetrics.density
        // Rounds to the nearest pixel: 18 dp at density 2.0 gives 36.5, truncated to 36.
        return (dpValue * scale + 0.5f).toInt()
    }

    private fun drawFrameCorners(canvas: Canvas) {
        val paint = Paint(Paint.ANTI_ALIAS_FLAG)
        paint.style = Paint.Style.FILL
        paint.color = scanColor
        paint.strokeWidth = lineThick.toFloat()
        val lineLength = dpToPx(18f).toFloat()
        // Half the stroke, so lines centred on this offset sit flush with the view edge.
        val offset = lineThick / 2f
        // draw top left corner
        canvas.drawLine(0f, offset.toFloat(), lineLength, offset .toFloat(), paint)
        // Each vertical leg starts at lineThick so it does not overdraw the horizontal leg's
        // corner.
        canvas.drawLine(offset.toFloat(), lineThick.toFloat(), offset.toFloat(), lineLength, paint)

        // draw top right corner
        canvas.drawLine(width - lineLength, offset.toFloat(), width.toFloat(), offset.toFloat(), paint)
        canvas.drawLine(width.toFloat() -  offset, lineThick.toFloat(), width  -  offset.toFloat(), lineLength, paint)

        // draw bottom left corner
        canvas.drawLine(offset.toFloat(), height - lineLength, offset.toFloat(), height.toFloat(), paint)

        canvas.drawLine(lineThick.toFloat(), height - offset, lineLength, height - offset.toFloat(), paint)

        // draw bottom right corner
        canvas.drawLine(width - lineLength, height  - offset.toFloat(), width.toFloat(), height - offset.toFloat(), paint)
        canvas.drawLine(width - offset.toFloat(), height - lineLength, width - offset.toFloat(), height - lineThick.toFloat(), paint)
    }

    private fun drawScanGradient(canvas: Canvas) {
        val paint = Paint(Paint.ANTI_ALIAS_FLAG)
        paint.style = Paint.Style.FILL
        paint.color = scanColor
        paint.strokeWidth = lineThick.toFloat()
        val lineLength = dpToPx(18f).toFloat()
        // The gradient spans between the two insets and fades from 10% alpha at each end to full
        // colour in the middle.
        val linear =
            LinearGradient(
                lineLength, (scanStep + lineLength), width - lineLength, (scanStep + lineLength), intArrayOf(
                    withAlpha(0.1f, scanColor), scanColor,
                    withAlpha(0.1f, scanColor)
                ), null,
                Shader.TileMode.CLAMP
            )
        paint.shader = linear
        canvas.drawLine(lineLength, (scanStep + lineLength), width - lineLength, (scanStep + lineLength), paint)
    }

    private fun readAttributes(attrs: AttributeSet, defStyle: Int, defStyleRes: Int) {
        val context: Context = context ?: return
        val typedArray = context.obtainStyledAttributes(attrs, R.styleable.ScanWaveView, defStyle, defStyleRes)
        if (typedArray != null) {
            scanColor = typedArray.getColor(R.styleable.ScanWaveView_scan_color, 0xFF00FF00.toInt())
            // scan_step and line_thick are read as plain ints, with 4 dp converted to pixels as
            // the default.
            scanStep = typedArray.getInt(R.styleable.ScanWaveView_scan_step, dpToPx(4f))
            scanSpeed = typedArray.getInt(R.styleable.ScanWaveView_scan_speed, 6000)
            lineThick = typedArray.getInt(R.styleable.ScanWaveView_line_thick, dpToPx(4f))
        }
        typedArray?.recycle()
    }

    private fun startScanAnimation() {
        // A running animator is cancelled first so repeated size changes do not stack animators.
        cancelScanAnimation()
        val lineLength = dpToPx(18f)
        transAnimation = ObjectAnimator
            .ofInt(this, "scanStepY", lineLength, height - lineLength, lineLength)
        // The first and last values match, so each repeat starts where the last ended.
        transAnimation!!.repeatCount = ObjectAnimator.INFINITE
        transAnimation!!.duration = scanSpeed.toLong()
        transAnimation!!.interpolator = LinearInterpolator()
        transAnimation!!.start()
    }

    /**
     * The reference is kept after cancelling so onAttachedToWindow can tell an animation was
     * started before.
     */
    private fun cancelScanAnimation() {
        if (transAnimation != null && transAnimation!!.isRunning) {
            transAnimation!!.cancel()
        }
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        // Restarts only if one was created before; the first start comes from onSizeChanged.
        if (transAnimation != null) {
            startScanAnimation()
        }
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        cancelScanAnimation()
    }

    @SuppressLint("DrawAllocation")
    override fun onDraw(canvas: Canvas?) {
        super.onDraw(canvas)
        if (canvas != null) {
            drawScanGradient(canvas)
            drawFrameCorners(canvas)
        }
    }

    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        super.onSizeChanged(w, h, oldw, oldh)
        // Restarting is needed because the animator's range is fixed from the height at creation.
        startScanAnimation()
    }

    /**
     * Set scan position for the rectangle; driven by the animator through the "scanStepY" property.
     */
    fun setScanStepY(scanStep: Int) {
        this.scanStep = scanStep
        invalidate()
    }

    fun withAlpha(alpha: Float, baseColor: Int): Int {
        // alpha * 255 is clamped to 0..255 and shifted into the top byte: 0.1 gives 25, so
        // 0x19000000.
        val a = min(255,
            max(0, (alpha * 255).toInt())
        ) shl 24
        val rgb = 0x00ffffff and baseColor
        // baseColor's own alpha is masked off, so adding here acts as a bitwise OR.
        return a + rgb
    }
}
