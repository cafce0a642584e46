/*
 * TagView reads these fields when it builds a tag's view, so later changes do not restyle a view
 * already shown, except text changed through updateTag.
 */
package com.kotlin.base.widgets.tagview

import android.graphics.Color

/**
 * TagView 里的一个标签：id 用来查找/删除，text 是显示的文字，其余是外观
 */
class Tag(var id: Long, var text: String) {
    var textColor: Int = Color.parseColor("#333333")
    /** 填充色 */
    var solidColor: Int = Color.TRANSPARENT
    var strokeColor: Int = Color.parseColor("#DDDDDD")
    /** 边框宽度（dp） */
    var strokeWidth: Float = 0f
    /** 圆角（px） */
    var radius: Int = 0
    /** 字号（sp） */
    var textSize: Float = 14f
    /** 是否显示删除图标 */
    var isDeletable: Boolean = false
    var deleteIconColor: Int = Color.parseColor("#555555")
    /** 删除图标字号（sp） */
    var deleteIconSize: Float = 12f
}
