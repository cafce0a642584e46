package com.kotlin.base.data.protocol.itembean

/**
 * 多行显示
 */
class CommonMultTextItemBean(
    curerntTag: Any? = null,
    groupId: CharSequence? = null,
    isSelect: Boolean = false,
    data: Any? = null,
    canMultSelect: Boolean = false,

    var multSelectTitle: CharSequence? = null, // 标题1
    var multSelectViceTitle: CharSequence? = null, // 副标题
    showBottomLine: Boolean = false
) : BaseSelectItemBean(
    curerntTag, groupId, data, isSelect, canMultSelect,
    showBottomLine = showBottomLine
)
