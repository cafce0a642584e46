/*
 * Text field that shows the right-hand clear drawable only while focused and non-empty,
 * re-checking after every text change and focus change. Taps are handled on ACTION_UP by
 * horizontal position: the right drawable area clears the text, the left drawable area goes to the
 * left-icon listener, and any other tap notifies the click listener before normal EditText
 * handling. The left, top and bottom drawables are always kept as they are.
 */
package com.kotlin.base.widgets

import android.content.Context
import android.graphics.drawable.Drawable
import android.text.Editable
import android.text.TextWatcher
import android.util.AttributeSet
import android.view.MotionEvent
import androidx.appcompat.widget.AppCompatEditText
import androidx.core.content.ContextCompat
import com.kotlin.base.R

/**
 * 搜索输入框：有内容且获得焦点时右侧显示清除图标，点右侧图标清空；点左侧图标、点输入框分别回调
 */
open class ClearEditText @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = android.R.attr.editTextStyle) :
    AppCompatEditText(context, attrs, defStyleAttr) {

    interface OnEditTextClickListener {
        fun onEditTextClick()
    }

    fun interface OnDrawableLeftListener {
        fun onDrawableLeft()
    }

    /**
     * Bounds are set once here because setCompoundDrawables needs explicit bounds; a missing
     * resource leaves this null, and then no icon appears.
     */
    private var clearDrawable: Drawable? = ContextCompat.getDrawable(context, R.drawable.ic_clear)?.apply {
        setBounds(0, 0, intrinsicWidth, intrinsicHeight)
    }
    private var editTextClickListener: OnEditTextClickListener? = null
    private var drawableLeftListener: OnDrawableLeftListener? = null

    init {
        addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
            // Only the after-change callback is used; it keeps the icon in step with every edit,
            // including the clear done in onTouchEvent.
            override fun afterTextChanged(s: Editable?) = updateClearIcon()
        })
    }

    fun setOnEditTextClickListener(listener: OnEditTextClickListener?) {
        editTextClickListener = listener
    }

    fun setOnDrawableLeftListener(listener: OnDrawableLeftListener?) {
        drawableLeftListener = listener
    }

    override fun onFocusChanged(focused: Boolean, direction: Int, previouslyFocusedRect: android.graphics.Rect?) {
        super.onFocusChanged(focused, direction, previouslyFocusedRect)
        updateClearIcon()
    }

    private var clearClickListener: (() -> Unit)? = null

    /** 点清除图标清空文字后回调 */
    fun setOnClearClickListener(listener: (() -> Unit)?) {
        clearClickListener = listener
    }

    /** 显示或隐藏右侧的清除图标 */
    fun setClearIconVisible(visible: Boolean) {
        // Takes effect only until the next text or focus change, when updateClearIcon decides
        // again.
        val d = compoundDrawables
        setCompoundDrawables(d[0], d[1], if (visible) clearDrawable else null, d[3])
    }

    private fun updateClearIcon() {
        // compoundDrawables is ordered left, top, right, bottom; only index 2 is replaced.
        val show = hasFocus() && !text.isNullOrEmpty()
        val d = compoundDrawables
        setCompoundDrawables(d[0], d[1], if (show) clearDrawable else null, d[3])
    }

    override fun onTouchEvent(event: MotionEvent): Boolean {
        if (event.action == MotionEvent.ACTION_UP) {
            val right = compoundDrawables[2]
            val left = compoundDrawables[0]
            // The hit area is everything right of the text area, which means the icon plus the
            // right padding.
            if (right != null && event.x >= width - totalPaddingRight) {
                // setText("") triggers afterTextChanged, which hides the icon before the listener
                // runs.
                setText("")
                clearClickListener?.invoke()
                // Consuming the release keeps the superclass from handling it as well.
                return true
            }
            // The left area is claimed only when a listener is set; otherwise the tap falls
            // through to the general click listener.
            if (left != null && drawableLeftListener != null && event.x <= totalPaddingLeft) {
                drawableLeftListener?.onDrawableLeft()
                return true
            }
            // Reached for every other release; the event still goes to super below, so normal
            // cursor handling continues.
            editTextClickListener?.onEditTextClick()
        }
        return super.onTouchEvent(event)
    }
}
