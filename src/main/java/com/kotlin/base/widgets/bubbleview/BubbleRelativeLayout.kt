/*
 * RelativeLayout that paints its own bubble background. The arrowDirection setter reserves padding
 * on the arrow side, so children are laid out clear of the arrow. onDraw builds a single path from
 * a rounded body plus a triangle, whose tip follows arrowOffset when it is set.
 */
package com.kotlin.base.widgets.bubbleview

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Path
import android.graphics.RectF
import android.util.AttributeSet
import android.util.TypedValue
import android.widget.RelativeLayout

/**
 * 带箭头的气泡容器：画圆角背景和 arrowDirection 方向的三角箭头，箭头位于该边中点，内容让出箭头的高度
 */
class BubbleRelativeLayout @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) :
    RelativeLayout(context, attrs, defStyleAttr), BubbleStyle {

    private val arrowSize = dp(8f)
    private val cornerRadius = dp(4f)
    private val paint = Paint(Paint.ANTI_ALIAS_FLAG).apply { color = Color.parseColor("#CC000000") }
    private val path = Path()

    override var arrowDirection: BubbleStyle.ArrowDirection = BubbleStyle.ArrowDirection.None
        set(value) {
            field = value
            val a = arrowSize.toInt()
            // Every side gets 8dp, plus arrowSize on the arrow's side; e.g. Up at 2x density gives
            // a top padding of 32px and 16px elsewhere.
            val base = dp(8f).toInt()
            setPadding(base + if (value == BubbleStyle.ArrowDirection.Left) a else 0,
                base + if (value == BubbleStyle.ArrowDirection.Up) a else 0,
                base + if (value == BubbleStyle.ArrowDirection.Right) a else 0,
                base + if (value == BubbleStyle.ArrowDirection.Down) a else 0)
            invalidate()
        }

    /** 箭头尖到气泡左/上边的偏移，<0 时居中 */
    var arrowOffset = -1f

    init {
        // ViewGroups skip onDraw by default; this enables it so the bubble is painted.
        setWillNotDraw(false)
        // Assigning here runs the setter, which applies the initial 8dp padding; the property
        // initializer alone does not call the setter.
        arrowDirection = BubbleStyle.ArrowDirection.None
    }

    private fun dp(v: Float) = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, v, resources.displayMetrics)

    override fun onDraw(canvas: Canvas) {
        val w = width.toFloat()
        val h = height.toFloat()
        val a = arrowSize
        // The body is inset by the arrow size on the arrow's side, so the triangle fits into that
        // band.
        val body = RectF(
            if (arrowDirection == BubbleStyle.ArrowDirection.Left) a else 0f,
            if (arrowDirection == BubbleStyle.ArrowDirection.Up) a else 0f,
            if (arrowDirection == BubbleStyle.ArrowDirection.Right) w - a else w,
            if (arrowDirection == BubbleStyle.ArrowDirection.Down) h - a else h)
        path.reset()
        path.addRoundRect(body, cornerRadius, cornerRadius, Path.Direction.CW)
        // Clamped so the triangle's base stays off the rounded corners; at 2x density (a 16,
        // corner 8) on a 200px-wide view, an offset of 10 becomes 24.
        val cx = if (arrowOffset >= 0) arrowOffset.coerceIn(a + cornerRadius, w - a - cornerRadius) else w / 2
        val cy = if (arrowOffset >= 0) arrowOffset.coerceIn(a + cornerRadius, h - a - cornerRadius) else h / 2
        when (arrowDirection) {
            BubbleStyle.ArrowDirection.Up -> triangle(cx, 0f, cx - a, a, cx + a, a)
            BubbleStyle.ArrowDirection.Down -> triangle(cx, h, cx - a, h - a, cx + a, h - a)
            BubbleStyle.ArrowDirection.Left -> triangle(0f, cy, a, cy - a, a, cy + a)
            BubbleStyle.ArrowDirection.Right -> triangle(w, cy, w - a, cy - a, w - a, cy + a)
            BubbleStyle.ArrowDirection.None -> Unit
        }
        canvas.drawPath(path, paint)
        // The bubble is painted before super.onDraw, underneath the children.
        super.onDraw(canvas)
    }

    private fun triangle(x1: Float, y1: Float, x2: Float, y2: Float, x3: Float, y3: Float) {
        val t = Path()
        t.moveTo(x1, y1)
        t.lineTo(x2, y2)
        t.lineTo(x3, y3)
        t.close()
        // The triangle is merged into the body path, so the fill is one shape with no seam.
        path.op(t, Path.Op.UNION)
    }
}
