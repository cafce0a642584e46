/*
 * Reconnects the stored printer at startup through the PrinterManager singleton.
 */
package com.kotlin.base.utils.print

import android.content.Context

/**
 * 打印工具初始化：应用启动时重连已选的蓝牙打印机（未选时什么也不做）
 */
object PrintUtils {

    fun init(context: Context) {
        PrinterManager.getInstance(context).connect()
    }
}
