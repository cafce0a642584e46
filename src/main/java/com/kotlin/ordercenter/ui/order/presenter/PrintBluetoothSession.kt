/*
 * Holds an Activity and a BluetoothAdapter that PrintDeviceHelper fills on the first check.
 * onPrinterConnected registers a bus subscription under the activity, and unregister passes the
 * same activity to Bus.removeSubscriptions, so the two calls should be paired over the page's
 * life.
 */
package com.kotlin.ordercenter.ui.order.presenter

import android.app.Activity
import android.bluetooth.BluetoothAdapter
import com.kotlin.base.data.bus.PrintMsgEvent
import com.kotlin.base.data.protocol.order.OrderType
import com.kotlin.base.rx.bus.Bus
import com.kotlin.base.rx.bus.addToBus

/**
 * 打印导航流程使用的蓝牙会话容器。
 *
 * 这个类型把 Activity 上下文和导航所需的蓝牙适配器包成一个门面。
 */
class PrintBluetoothSession(val activity: Activity) {

    // 当前页面持有的蓝牙适配器。
    var adapter: BluetoothAdapter? = null

    fun onPrinterConnected(method: () -> Unit) {
        // Each call adds a separate subscription, so calling this twice runs method twice for each
        // matching event.
        addToBus(
            Bus.bus.ofType(PrintMsgEvent::class.java).subscribe {
                // 只处理销售单模块的打印事件。
                if (it.module_type != OrderType.sales.key) {
                    return@subscribe
                }
                // 收到“已连接”事件时执行回调。
                if (it.type == 1 && it.msg == "已连接") {
                    method()
                }
            }, activity
        )
    }

    fun isDeviceReady(): Boolean {
        return PrintDeviceHelper.checkDeviceReady(this)
    }

    fun unregister() {
        Bus.removeSubscriptions(activity)
    }

}
