package com.kotlin.base.data.bus.switchtag

/**
 * 点击了 SwitchTagView：curerntTag 为标签，select 为目标选中状态，groupId 为所在分组
 */
class SwitchTagEvent(var curerntTag: Any? = null, var select: Boolean = false, var groupId: Any? = null)
