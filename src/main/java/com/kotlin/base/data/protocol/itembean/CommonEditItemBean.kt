package com.kotlin.base.data.protocol.itembean

/**
 *   带一个输入框的item
 */
class CommonEditItemBean(
    curerntTag: Any? = null,
    groupId: CharSequence? = null,
    data: Any? = null
) : BaseItemBean(curerntTag, groupId, data)
