package com.kotlin.base.data.bus

/**
 * @file: GlobalTipEvent.kt
 * @description: token过期或错误,全局通知及弹框通用方法
 */

data class GlobalTipEvent(
    var type: GlobalEventType,
    var data: Any? = null,//可以是任意BaseDialogData类型
    var redTheme: Boolean = false,
    var canceledOnTouchOutside: Boolean = false
)
