package com.kotlin.base.data.bus.switchtag

/**
 * SwitchTagView 已切换完成：select 为切换后的选中状态
 */
class SwitchTagCompleteEvent(var curerntTag: Any? = null, var select: Boolean = false, var groupId: Any? = null)
