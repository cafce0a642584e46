/*
 * An edit text that can keep the system soft keyboard closed so that a separate key panel supplies
 * input, and that passes each focus change to any number of registered listeners. Turning
 * useSecurityKeyboard on stops the soft keyboard from opening on focus and hides one already
 * shown, and each later gain of focus hides it again.
 */
package com.kotlin.base.widgets.keyboard

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.view.inputmethod.InputMethodManager
import androidx.appcompat.widget.AppCompatEditText

/**
 * 安全键盘输入框：useSecurityKeyboard 打开时不弹出系统软键盘，由 SecurityKeyboard 输入
 */
open class SecurityEditText @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = android.R.attr.editTextStyle) :
    AppCompatEditText(context, attrs, defStyleAttr) {

    /** 焦点变化回调，可与系统的 OnFocusChangeListener 同时存在 */
    fun interface FocusChangeListener {
        fun onFocusChange(v: View, hasFocus: Boolean)
    }

    private val focusListeners = mutableListOf<FocusChangeListener>()

    var useSecurityKeyboard: Boolean = false
        set(value) {
            field = value
            showSoftInputOnFocus = !value
            if (value) hideKeyboard()
        }

    fun addFocusChangeListener(listener: FocusChangeListener) {
        focusListeners.add(listener)
    }

    override fun onFocusChanged(focused: Boolean, direction: Int, previouslyFocusedRect: android.graphics.Rect?) {
        super.onFocusChanged(focused, direction, previouslyFocusedRect)
        if (focused && useSecurityKeyboard) hideKeyboard()
        // Listeners run after the hiding step, in the order they were added, for both gain and
        // loss of focus.
        focusListeners.forEach { it.onFocusChange(this, focused) }
    }

    /** 收起系统软键盘 */
    fun hideKeyboard() {
        val imm = context.getSystemService(Context.INPUT_METHOD_SERVICE) as? InputMethodManager
        imm?.hideSoftInputFromWindow(windowToken, 0)
    }
}
