package com.kotlin.base.data.bus

/**
 * 蓝牙打印机状态消息（type 1 + msg "已连接" 表示已连上）
 */
class PrintMsgEvent(var type: Int? = null, var msg: String? = null) : BaseEvent()
