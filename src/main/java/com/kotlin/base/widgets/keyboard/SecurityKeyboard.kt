/*
 * At construction the view tree under scrollView is walked once and each opted-in field is hooked;
 * fields added later need bindEditText. The panel is inflated on the first showKeyboard and
 * afterwards only switched between VISIBLE and GONE. currentEdit records which field receives key
 * presses, and one keyListener serves all fields, replaced whenever a method gets a non-null
 * listener.
 */
package com.kotlin.base.widgets.keyboard

import android.content.res.Resources
import android.inputmethodservice.Keyboard
import android.inputmethodservice.KeyboardView
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.FrameLayout
import com.kotlin.base.R

/**
 * 安全数字键盘。挂在 scrollView 所在窗口的底部：scrollView 里 useSecurityKeyboard 的 SecurityEditText
 * 以及 bindEditText 绑定的输入框获得焦点时弹出，失去焦点或按“隐藏 / 完成”时收起。
 * 每次按键都改写当前输入框并回调 KeyPressListener（key 为键码，value 为改写后的文字）。
 */
class SecurityKeyboard(private val scrollView: View, private val keyboardConfig: KeyboardConfig) {

    private var keyListener: KeyPressListener? = null
    private var currentEdit: EditText? = null
    private var keyboardLayout: View? = null

    init {
        collectEditTexts(scrollView)
    }

    /**
     * Recursion stops at a matching field; any other view group is searched child by child, so
     * nested layouts are covered.
     */
    private fun collectEditTexts(view: View) {
        if (view is SecurityEditText && view.useSecurityKeyboard) {
            hook(view)
        } else if (view is ViewGroup) {
            for (i in 0 until view.childCount) collectEditTexts(view.getChildAt(i))
        }
    }

    /**
     * A SecurityEditText has its own focus-listener list, so an app's OnFocusChangeListener on it
     * stays in place, while a plain EditText has its listener replaced. Loss of focus hides the
     * panel only for the field in currentEdit, so a field not being typed into cannot close the
     * panel opened for another.
     */
    private fun hook(edit: EditText) {
        if (edit is SecurityEditText) {
            edit.useSecurityKeyboard = true
            edit.addFocusChangeListener { v, hasFocus ->
                if (hasFocus) showKeyboard(v as EditText) else if (currentEdit === v) hideKeyboard()
            }
        } else {
            edit.showSoftInputOnFocus = false
            edit.setOnFocusChangeListener { v, hasFocus ->
                if (hasFocus) showKeyboard(v as EditText) else if (currentEdit === v) hideKeyboard()
            }
        }
        // A click on an already focused field brings no focus change, so this reopens the panel
        // after Cancel hid it.
        edit.setOnClickListener { if (it.hasFocus()) showKeyboard(it as EditText) }
    }

    /** 让 editText 使用本键盘，listener 非空时同时设置按键回调 */
    fun bindEditText(editText: EditText?, listener: KeyPressListener? = null) {
        listener?.let { keyListener = it }
        editText ?: return
        hook(editText)
        if (editText.hasFocus()) showKeyboard(editText)
    }

    fun setOnKeyPressListener(listener: KeyPressListener?) {
        keyListener = listener
    }

    /** 为 editText 弹出键盘，listener 非空时替换按键回调 */
    fun showKeyboard(editText: EditText?, listener: KeyPressListener? = null) {
        listener?.let { keyListener = it }
        editText ?: return
        currentEdit = editText
        (editText as? SecurityEditText)?.hideKeyboard()
        // The panel is reused once created; if the window has no FrameLayout content view nothing
        // is shown, though currentEdit stays set.
        val layout = keyboardLayout ?: createKeyboard() ?: return
        layout.visibility = View.VISIBLE
        // The height is read after layout, because it is 0 until the view is measured;
        // getKeyboardHeight returns it.
        layout.post { keyboardHeight = layout.height }
    }

    /** 收起键盘，listener 非空时先替换按键回调 */
    fun hideKeyboard(listener: KeyPressListener? = null) {
        listener?.let { keyListener = it }
        keyboardLayout?.visibility = View.GONE
    }

    val isShowing: Boolean
        get() = keyboardLayout?.visibility == View.VISIBLE

    private fun createKeyboard(): View? {
        val content = scrollView.rootView.findViewById<ViewGroup>(android.R.id.content) as? FrameLayout ?: return null
        val layout = LayoutInflater.from(scrollView.context).inflate(R.layout.layout_number_keyboard, content, false)
        val view = layout.findViewById<KeyboardView>(R.id.keyboard_view)
        view.keyboard = Keyboard(scrollView.context, R.xml.base_number_keyboard)
        view.isPreviewEnabled = false
        view.setOnKeyboardActionListener(object : KeyboardView.OnKeyboardActionListener {
            override fun onKey(primaryCode: Int, keyCodes: IntArray?) = onKeyPress(primaryCode)
            override fun onPress(primaryCode: Int) {}
            override fun onRelease(primaryCode: Int) {}
            override fun onText(text: CharSequence?) {}
            override fun swipeLeft() {}
            override fun swipeRight() {}
            override fun swipeDown() {}
            override fun swipeUp() {}
        })
        content.addView(layout, FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
            ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM))
        keyboardLayout = layout
        return layout
    }

    /** 处理一次按键：数字和小数点插入光标处（替换选中文字），删除键删光标前一个字符 */
    fun onKeyPress(primaryCode: Int) {
        val edit = currentEdit ?: return
        val editable = edit.text ?: return
        // Selection ends are sorted and clamped at 0, since a field without a cursor reports -1.
        // Example: cursor at 3 with no selection gives start = end = 3, so delete removes the
        // character at index 2 and a digit goes in at 3.
        val start = maxOf(0, minOf(edit.selectionStart, edit.selectionEnd))
        val end = maxOf(0, maxOf(edit.selectionStart, edit.selectionEnd))
        when (primaryCode) {
            Keyboard.KEYCODE_DELETE -> when {
                start != end -> editable.delete(start, end)
                start > 0 -> editable.delete(start - 1, start)
            }
            Keyboard.KEYCODE_CANCEL -> hideKeyboard()
            Keyboard.KEYCODE_DONE -> {
                hideKeyboard()
                edit.clearFocus()
            }
            else -> editable.replace(start, end, primaryCode.toChar().toString())
        }
        // This also fires for delete, cancel and done, with the text after the change; the field
        // argument is null for a plain EditText.
        keyListener?.onKeyPress(primaryCode, editable.toString(), edit as? SecurityEditText)
    }

    companion object {
        /** 最近一次弹出的键盘高度（px），还没弹出过时按 4 行 50dp 估算 */
        private var keyboardHeight = 0

        /**
         * Before any panel has been measured, 216 dp is converted with the system density, e.g.
         * 648 px at density 3.
         */
        fun getKeyboardHeight(): Int =
            if (keyboardHeight > 0) keyboardHeight else (Resources.getSystem().displayMetrics.density * 216).toInt()
    }
}
