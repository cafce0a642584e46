package com.kotlin.base.data.protocol.itembean

/**
 * 编辑类
 */
class InputEditItemBean(
    curerntTag: Any? = null,
    groupId: CharSequence? = null,
    data: Any? = null,
    showBottomLine: Boolean = false,
    /**是否可以输入*/
    var canInput: Boolean? = false,
    /**已经输入的文本*/
    var inputText: String? = null
) : BaseItemBean(curerntTag, groupId, data, showBottomLine)
