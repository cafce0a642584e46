/*
 * Each constant carries one drawable resource id in resId, so a background choice is kept as a
 * constant and turned into a resource when needed.
 */
package com.kotlin.base.widgets.itemview

import com.kotlin.base.R

/**
 * 条目背景：默认直角、顶部圆角、中间直角、底部圆角、上下都圆角
 */
enum class BackageDrawable(val resId: Int) {
    BACKAG_DEFAULT(R.drawable.item_bg_default),
    BACKAG_TOP(R.drawable.item_bg_top),
    BACKAG_CENTER(R.drawable.item_bg_center),
    BACKAG_BOTTOM(R.drawable.item_bg_bottom),
    BACKAG_ALL(R.drawable.item_bg_all)
}
