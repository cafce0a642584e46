/*
 * Extends the platform KeyboardView to repaint keys whose first code is -4, which is
 * Keyboard.KEYCODE_DONE. Each such key gets a dedicated background with a white label or a
 * centered icon drawn over the default rendering. Label size comes from the parent's private
 * mLabelTextSize field through reflection. An optional layout-change listener held in a public
 * field is registered while the view is attached and removed when it detaches.
 */
package com.kotlin.base.widgets.keyboard.xkeyboard

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Rect
import android.graphics.Typeface
import android.inputmethodservice.Keyboard
import android.inputmethodservice.KeyboardView
import android.util.AttributeSet
import android.view.View
import com.kotlin.base.R
import java.lang.reflect.Field

class XKeyboardView(
    context: Context, attrs: AttributeSet
) : KeyboardView(context, attrs) {

    /**
     * Read at attach and at detach, so the value present at each of those moments is what gets
     * added or removed.
     */
    var mOnLayoutChangeListener: View.OnLayoutChangeListener? = null

    /**
     * 绘制按键背景
     *
     * @param drawableId
     * @param canvas
     * @param key
     */
    private fun drawKeyDrawable(
        drawableId: Int,
        canvas: Canvas,
        key: Keyboard.Key
    ) {
        val drawable = context.resources.getDrawable(drawableId)
        val currentDrawableState = key.currentDrawableState
        // Keys whose first code is 0 keep the drawable's default state and never show pressed
        // styling. Other keys take their current pressed or checked state.
        if (key.codes[0] != 0) {
            drawable.state = currentDrawableState
        }
        // The bounds cover exactly the key's rectangle in keyboard coordinates.
        drawable.setBounds(key.x, key.y, key.x + key.width, key.y + key.height)
        drawable.draw(canvas)
    }

    /**
     * 绘制按键内容
     *
     * @param canvas
     * @param key
     */
    private fun drawKeyLabel(
        canvas: Canvas,
        key: Keyboard.Key
    ) {
        val rect = Rect()
        val paint = Paint()
        paint.textAlign = Paint.Align.CENTER
        paint.isAntiAlias = true
        paint.color = Color.WHITE
        if (key.label != null) {
            // Multi-character labels on keys with fewer than two codes are drawn bold. Other
            // labels use the regular typeface, and both branches use the same size.
            if (key.label.toString().length > 1
                && key.codes.size < 2
            ) {
                val mLabelTextSize: Int
                // If the private field cannot be found or read, the size falls back to 0.
                mLabelTextSize = try {
                    val mLabelTextSizeField: Field =
                        KeyboardView::class.java.getDeclaredField("mLabelTextSize")
                    mLabelTextSizeField.isAccessible = true
                    mLabelTextSizeField.get(this) as Int
                } catch (e: NoSuchFieldException) {
                    e.printStackTrace()
                    0
                } catch (e: IllegalAccessException) {
                    e.printStackTrace()
                    0
                }
                paint.textSize = mLabelTextSize.toFloat()
                paint.typeface = Typeface.DEFAULT_BOLD
            } else {
                val mLabelTextSize: Int
                mLabelTextSize = try {
                    val mLabelTextSizeField: Field =
                        KeyboardView::class.java.getDeclaredField("mLabelTextSize")
                    mLabelTextSizeField.isAccessible = true
                    mLabelTextSizeField.get(this) as Int
                } catch (e: NoSuchFieldException) {
                    e.printStackTrace()
                    0
                } catch (e: IllegalAccessException) {
                    e.printStackTrace()
                    0
                }
                paint.textSize = mLabelTextSize.toFloat()
                paint.typeface = Typeface.DEFAULT
            }
            paint.getTextBounds(key.label.toString(), 0, key.label.toString().length, rect)
            // Center alignment handles the horizontal position. Adding half the text-bounds height
            // to the key's vertical center places the baseline, e.g. key y 100, height 60 and text
            // height 20 give a baseline of 140.
            canvas.drawText(
                key.label.toString(),
                (key.x + key.width / 2).toFloat(),
                (key.y + key.height / 2 + rect.height() / 2).toFloat(),
                paint
            )
        } else if (key.icon != null) {
            // Centers the icon at its intrinsic size, e.g. a 40-wide icon in a 100-wide key at x 0
            // spans 30 to 70.
            key.icon.setBounds(
                key.x + (key.width - key.icon.intrinsicWidth) / 2,
                key.y + (key.height - key.icon.intrinsicHeight) / 2,
                key.x + (key.width - key.icon.intrinsicWidth) / 2 + key.icon.intrinsicWidth,
                key.y + (key.height - key.icon.intrinsicHeight) / 2 + key.icon.intrinsicHeight
            )
            key.icon.draw(canvas)
        }
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        val listener = mOnLayoutChangeListener
        if (listener != null) {
            addOnLayoutChangeListener(listener)
        }
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        val listener = mOnLayoutChangeListener
        if (listener != null) {
            removeOnLayoutChangeListener(listener)
        }
    }

    /**
     * Drawing after super makes the custom background and label cover the default rendering of the
     * matching keys. Keys with other codes keep the parent's look.
     */
    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        setKeyboard(keyboard)
        val keys = if (keyboard != null) keyboard.keys else null
        if (keys != null) {
            for (key in keys) {
                // Only this code is custom-painted. The background is drawn first so the label
                // lands on top.
                if (key.codes[0] == -4) {
                    drawKeyDrawable(R.drawable.bg_keyboardview_yes, canvas, key)
                    drawKeyLabel(canvas, key)
                }
            }
        }
    }

}
