/*
 * Holds one activity's Bluetooth adapter for BluetoothHelper.isReady, and ties PrintMsgEvent bus
 * subscriptions to that activity so that unregister removes them all in one call.
 */
package com.kotlin.clientcenter.ui.client.presenter

import android.app.Activity
import android.bluetooth.BluetoothAdapter
import com.kotlin.base.data.bus.PrintMsgEvent
import com.kotlin.base.data.protocol.order.OrderType
import com.kotlin.base.rx.bus.Bus
import com.kotlin.base.rx.bus.addToBus

class PrintBluetoothHolder(val activity: Activity) {
    var adapter: BluetoothAdapter? = null

    fun checkReady():Boolean{
        return  BluetoothHelper.isReady(this)
    }

    fun observePrintConnected(method:()->Unit){
        Bus.observe<PrintMsgEvent>()
                .subscribe {
                    invokeOnConnected(method,it)
                }.addToBus(activity)
    }

    fun unregister(){
        Bus.removeSubscriptions(activity)
    }

    companion object{

        /**
         * Runs the callback only for events from the sales module that have type 1 and the exact
         * connected message text checked below. Every other event is ignored.
         */
        private fun invokeOnConnected(method:()->Unit,msg:PrintMsgEvent){
            if(msg.module_type!=OrderType.sales.key) return
            //蓝牙连接监听
            if (msg.type == 1 && msg.msg == "已连接") {
                method()
            }
        }
    }

}
