/*
 * Implemented by any value a wheel picker shows as one line of text.
 */
package com.kotlin.base.widgets.wheelview

/**
 * 滚轮选择器的一项：wheelText 是滚轮上显示的文字
 */
interface WheelItem {
    val wheelText: String
}
