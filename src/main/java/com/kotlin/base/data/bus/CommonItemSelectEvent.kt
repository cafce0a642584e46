package com.kotlin.base.data.bus

/**
 * @file: CommonItemSelectEvent.kt
 * @description: 基础列表单选筛选点击事件
 */
class CommonItemSelectEvent(
    var curerntTag: Any?,//当前选中的item需要处理的数据类型
    var select: Boolean = false,//当前按钮是否可以选中
    var groupId: CharSequence? = null,//当前列表区分标识id
    var canMultSelect: Boolean = false,//当前列指定可多选的标识类型
    var value: String? = null,
    var sortUpSelect: Boolean = false,//是否向上排序
    var sortDownSelect: Boolean = false,//是否向下 排序
)
