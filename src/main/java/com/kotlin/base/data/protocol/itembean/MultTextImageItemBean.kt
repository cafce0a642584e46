package com.kotlin.base.data.protocol.itembean

/**
 * 多行显示
 */
class MultTextImageItemBean(
    curerntTag: Any? = null,
    groupId: CharSequence? = null,
    data: Any? = null,
    showBottomLine: Boolean = false,
    var titleText: String? = null,
    var viceTitleText: String? = null, // 副标题
    var subText: String? = null,  // 辅副标题
    var viceTitleTextBagType: Int? = null,  // 副标题背景样式
    var rightImageUrl: String? = null

) : BaseItemBean(curerntTag, groupId, data, showBottomLine)
