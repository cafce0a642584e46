package com.kotlin.base.data.protocol.itembean

/**
 * 增加减少个数的Item
 */
class AddSubItemBean(
    curerntTag: Any? = null,
    groupId: CharSequence? = null,
    data: Any? = null,
    var isAddCartIng: Boolean = false // 加入购物车中
) : BaseItemBean(curerntTag, groupId, data)
