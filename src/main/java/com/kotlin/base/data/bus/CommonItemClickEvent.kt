package com.kotlin.base.data.bus

/**
 * @file: CommonItemClickEvent.kt
 * @description: 基础列表单选删选点击事件
 */
class CommonItemClickEvent(
    var curerntTag: Any?,//当前选中的item需要处理的数据类型
    var select: Boolean = false,//当前按钮是否可以选中
    var groupId: CharSequence? = null//当前列表区分标识id
)
