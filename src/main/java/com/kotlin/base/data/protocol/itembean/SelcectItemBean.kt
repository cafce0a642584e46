package com.kotlin.base.data.protocol.itembean

import android.graphics.drawable.Drawable

/**
 *  选择类型的Item
 */
class SelcectItemBean(
    curerntTag: Any? = null,
    groupId: CharSequence? = null,
    select: Boolean = false,
    canMultSelect: Boolean = false,
    value: String? = null,
    sortUpSelect: Boolean = false,
    sortDownSelect: Boolean = false,
    data: Any? = null,
    var moreText: String? = null,
    /**
     * 展开图标的左
     */
    var selectLeftIcon: Drawable? = null,
    /**
     * 展开图标的右
     */

    var selectRightIcon: Drawable? = null,
    /**
     * 中的文字
     */
    var centerText: String? = null,
    /**
     * 中的文字
     */
    var viceText: String? = null,

    /**
     * 选中文字
     */
    var subValue: String? = null,
    showBottomLine: Boolean = false
) : BaseSelectItemBean(
    curerntTag, groupId, data, select, canMultSelect, value, sortUpSelect, sortDownSelect,
    showBottomLine
)
