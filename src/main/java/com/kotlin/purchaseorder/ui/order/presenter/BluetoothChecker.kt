/*
 * Checks, in order, that the device has a Bluetooth adapter, that it is on or can be switched on,
 * and that a printer address has been cached. At the first failed step it shows a toast and
 * returns false.
 */
package com.kotlin.purchaseorder.ui.order.presenter

import android.bluetooth.BluetoothAdapter
import android.content.Context
import android.text.TextUtils
import com.kotlin.base.common.BaseApplication
import com.kotlin.base.utils.print.PrintCacheUtils

/**
 * 蓝牙检查工具类，与PrintBluetoothHelper有关
 */
object BluetoothChecker {

    /**
     * Caches the default adapter on the helper so later checks reuse it.
     */
    fun checkBluetoothReady(activity: PrintBluetoothHelper): Boolean {
        if (activity.adapter == null) {
            activity.adapter = BluetoothAdapter.getDefaultAdapter()
        }
        if (activity.adapter == null) {
            showMessage(activity.activity, "该设备没有蓝牙模块")
            return false
        }
        if (!activity.adapter!!.isEnabled) {
            // 仅在蓝牙处于关闭状态时尝试自动打开
            if (activity.adapter!!.state != BluetoothAdapter.STATE_OFF) {
                showMessage(activity.activity, "蓝牙未打开")
                return false
            }
            activity.adapter!!.enable()
        }
        return when {
            TextUtils.isEmpty(PrintCacheUtils.getCachedAddress(activity.activity.applicationContext)) -> {
                showMessage(activity.activity, "尚未绑定蓝牙设备")
                false
            }
            else -> true
        }
    }

    fun enableBluetooth(): Boolean {
        val adapter = BluetoothAdapter.getDefaultAdapter() ?: return false
        return adapter.enable()
    }
    private fun showMessage(context: Context, msg: String) {
        BaseApplication.context.showStoreToast(msg)
    }
}
