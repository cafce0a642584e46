/*
 * Wraps adapter state checks, device discovery and broadcast registration so that a null adapter,
 * receiver or context turns each call into a no-op. Found devices and bond changes reach the app
 * only through a receiver registered with registerReceiver.
 */
package com.kotlin.base.utils.print.bt

import android.annotation.SuppressLint
import android.bluetooth.BluetoothAdapter
import android.bluetooth.BluetoothDevice
import android.content.BroadcastReceiver
import android.content.Context
import android.content.IntentFilter

/**
 * 蓝牙适配器的开关、搜索与广播注册（适配器为空时什么也不做）
 */
object BluetoothUtils {

    fun isEnabled(adapter: BluetoothAdapter?): Boolean = adapter?.isEnabled == true

    @SuppressLint("MissingPermission")
    fun startDiscovery(adapter: BluetoothAdapter?) {
        if (adapter == null || !adapter.isEnabled) return
        // Cancelling a scan that is already running makes every call start a fresh one.
        if (adapter.isDiscovering) adapter.cancelDiscovery()
        adapter.startDiscovery()
    }

    @SuppressLint("MissingPermission")
    fun cancelDiscovery(adapter: BluetoothAdapter?) {
        // Does nothing for a null adapter or when no scan is in progress.
        if (adapter?.isDiscovering == true) adapter.cancelDiscovery()
    }

    /** 注册适配器状态、搜索开始/结束、发现设备、配对状态与配对请求的广播 */
    fun registerReceiver(receiver: BroadcastReceiver?, context: Context?) {
        if (receiver == null || context == null) return
        val filter = IntentFilter().apply {
            addAction(BluetoothAdapter.ACTION_STATE_CHANGED)
            addAction(BluetoothAdapter.ACTION_DISCOVERY_STARTED)
            addAction(BluetoothAdapter.ACTION_DISCOVERY_FINISHED)
            addAction(BluetoothDevice.ACTION_FOUND)
            addAction(BluetoothDevice.ACTION_BOND_STATE_CHANGED)
            addAction(BluetoothDevice.ACTION_PAIRING_REQUEST)
        }
        // Registered without a handler, so the receiver runs on the main thread. Each registration
        // needs a matching unregisterReceiver on the same context.
        context.registerReceiver(receiver, filter)
    }

    fun unregisterReceiver(receiver: BroadcastReceiver?, context: Context?) {
        if (receiver == null || context == null) return
        try {
            // Unregistering a receiver that is not registered throws IllegalArgumentException, so
            // this may be called more than once without failing.
            context.unregisterReceiver(receiver)
        } catch (e: IllegalArgumentException) {
            // 未注册过
        }
    }
}
