/*
 * Contract for views that draw an arrow on one side.
 */
package com.kotlin.base.widgets.bubbleview

/**
 * 气泡样式
 */
interface BubbleStyle {
    /** 箭头方向：Up 指向上方（气泡在锚点下面），Down 指向下方（气泡在锚点上面） */
    enum class ArrowDirection { None, Left, Up, Right, Down }

    var arrowDirection: ArrowDirection
}
