/*
 * Implements Checkable on top of isSelected, so checked and selected are one flag: setChecked,
 * toggle and setSelected all change it.
 */
package com.kotlin.base.widgets

import android.content.Context
import android.util.AttributeSet
import android.widget.Checkable
import androidx.appcompat.widget.AppCompatTextView

/**
 * 可勾选的文字：isSelected / isChecked 同步（点击由使用方的监听切换），选中态由背景或文字颜色的 selector 显示
 */
class CheckableTextView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) :
    AppCompatTextView(context, attrs, defStyleAttr), Checkable {

    init {
        // Made clickable so the view receives clicks even without a clickable attribute in the
        // layout.
        isClickable = true
    }

    override fun setChecked(checked: Boolean) {
        isSelected = checked
    }

    override fun isChecked(): Boolean = isSelected

    override fun toggle() {
        // Goes through setChecked, so toggling flips the selected state.
        isChecked = !isChecked
    }
}
