package com.kotlin.base.data.bus

/**
 * @file: PrintContentEvent.kt
 * @description: 打印内容事件
 *
 */
class PrintContentEvent(
    var jobId: Long? = null,//对应的要打印的数据对象
    var type: Int = 1
)
