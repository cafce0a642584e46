/*
 * EditText built on SecurityEditText that turns touches into clicks while it is disabled, and can
 * switch to a single-line display ellipsized at the end.
 */
package com.kotlin.base.widgets

import android.content.Context
import android.text.TextUtils
import android.util.AttributeSet
import android.view.MotionEvent
import com.kotlin.base.widgets.keyboard.SecurityEditText

/**
 * 条目输入框：不可编辑时点击交给 clickCallback（由所在条目处理）或其点击监听，可切换安全键盘、超长省略
 */
open class ItemEditText @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = android.R.attr.editTextStyle) :
    SecurityEditText(context, attrs, defStyleAttr) {

    /** 输入框不可编辑时的点击回调 */
    var clickCallback: (() -> Unit)? = null

    override fun onTouchEvent(event: MotionEvent): Boolean {
        // Touches are swallowed only when the field is disabled and something will handle the
        // click; otherwise normal EditText handling runs. Every event of the gesture is consumed,
        // but the action fires once, on ACTION_UP.
        if (!isEnabled && (clickCallback != null || hasOnClickListeners())) {
            // clickCallback takes precedence; performClick runs only when no callback is set.
            if (event.action == MotionEvent.ACTION_UP) clickCallback?.invoke() ?: performClick()
            return true
        }
        return super.onTouchEvent(event)
    }

    /** 文本过长时单行显示并在末尾省略 */
    fun setEditEllipsize(ellipsize: Boolean) {
        if (ellipsize) {
            setSingleLine(true)
            this.ellipsize = TextUtils.TruncateAt.END
        } else {
            this.ellipsize = null
        }
    }
}
