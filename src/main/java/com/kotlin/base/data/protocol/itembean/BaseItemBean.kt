package com.kotlin.base.data.protocol.itembean

import com.kotlin.base.data.bus.BaseEvent

/**
 * 可以使用Group分组组织,可以使用tag标识类型,data可以存放数据
 */
open class BaseItemBean(
    open var curerntTag: Any? = null,
    open var groupId: CharSequence? = null,
    var data: Any? = null,
    var showBottomLine: Boolean = false,
    // 错误提示,当showErrorTip==true显示
    var errorTipVulue: String? = null,
    // 显示错误提示
    var showErrorTip: Boolean = false
) : BaseEvent()
