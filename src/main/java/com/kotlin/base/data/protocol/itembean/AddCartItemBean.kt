package com.kotlin.base.data.protocol.itembean

/**
 * 带标题，描述的选商品项
 */
class AddCartItemBean(
    curerntTag: Any? = null,
    groupId: CharSequence? = null,
    data: Any? = null,
    showBottomLine: Boolean = false,

    var title: String? = null,

    var desc: String? = null,
    var count: String? = null
) : BaseItemBean(curerntTag, groupId, data, showBottomLine)
