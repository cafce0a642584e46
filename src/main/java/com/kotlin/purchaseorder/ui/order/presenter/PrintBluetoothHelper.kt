/*
 * Ties Bluetooth print checks and print-event listening to one activity: subscribeToConnected
 * registers on the bus under that activity, and unregister removes those subscriptions.
 */
package com.kotlin.purchaseorder.ui.order.presenter

import android.app.Activity
import android.bluetooth.BluetoothAdapter
import com.kotlin.base.data.bus.PrintMsgEvent
import com.kotlin.base.data.protocol.order.OrderType
import com.kotlin.base.rx.bus.Bus
import com.kotlin.base.rx.bus.addToBus

class PrintBluetoothHelper(val activity: Activity) {
    var adapter: BluetoothAdapter? = null
    // 订阅接收
    fun subscribeToConnected(method: () -> Unit) {
        Bus.bus.ofType(PrintMsgEvent::class.java)
            .subscribe { event ->
                handlePrintEvent(method, event)
            }.apply {
                addToBus(activity)
            }
    }

    fun checkBluetooth() = BluetoothChecker.checkBluetoothReady(this)
    /**
     * Removes every subscription added under this activity.
     */
    fun unregister() =Bus.removeSubscriptions(activity)
    companion object {
        // Runs the callback only for sales-module events of type 1 whose message equals the
        // connected text; all other events are dropped.
        private fun handlePrintEvent(method: () -> Unit, event: PrintMsgEvent) {
            if (event.module_type != OrderType.sales.key) return
            if (event.type == 1 && event.msg == "已连接") {
                method()
            }
        }
    }
}
