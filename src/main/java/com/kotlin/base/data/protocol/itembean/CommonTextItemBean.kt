package com.kotlin.base.data.protocol.itembean

/**
 * 显示标题item
 */
class CommonTextItemBean(
    curerntTag: Any? = null,
    groupId: CharSequence? = null,
    data: Any? = null,
    showBottomLine: Boolean = false,
    errorTipVulue: String? = null,
    showErrorTip: Boolean = false

) : BaseItemBean(curerntTag, groupId, data, showBottomLine, errorTipVulue, showErrorTip)
