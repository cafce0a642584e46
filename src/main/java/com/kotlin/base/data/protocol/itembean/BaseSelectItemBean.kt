package com.kotlin.base.data.protocol.itembean

/**
 * 单/多选 选项类项
 */
open class BaseSelectItemBean(
    curerntTag: Any? = null,
    groupId: CharSequence? = null,
    data: Any? = null,
    var isSelect: Boolean = false,
    var canMultSelect: Boolean = false,
    var value: String? = null,
    open var sortUpSelect: Boolean = false,
    open var sortDownSelect: Boolean = false,
    showBottomLine: Boolean = false
) : BaseItemBean(curerntTag, groupId, data, showBottomLine)
