/*
 * Checks in a fixed order that Bluetooth exists, is on, and has a cached printer address. It shows
 * a toast and returns false at the first step that fails. The adapter it finds is stored back on
 * the passed session.
 */
package com.kotlin.ordercenter.ui.order.presenter

import android.bluetooth.BluetoothAdapter
import android.content.Context
import android.text.TextUtils
import com.kotlin.base.common.BaseApplication
import com.kotlin.base.utils.print.PrintCacheUtils

/**
 * 蓝牙打印设备环境可用性检测助手。
 *
 * 统一处理“设备是否有蓝牙”“蓝牙是否打开”“蓝牙是否已绑定”三类前置校验。
 */
object PrintDeviceHelper {

    /**
     * 检测当前打印环境是否满足可连接状态。
     *
     * 检测顺序固定为：
     * 1. 设备是否支持蓝牙
     * 2. 蓝牙是否已经打开（处于关闭状态时尝试开启）
     * 3. 本地是否已经绑定过打印机
     */
    fun checkDeviceReady(activity: PrintBluetoothSession): Boolean {
        // 惰性补齐蓝牙适配器。
        if (activity.adapter == null) {
            activity.adapter = BluetoothAdapter.getDefaultAdapter()
        }

        // 设备不支持蓝牙时，所有打印能力都无法继续。
        if (activity.adapter == null) {
            showToast(activity.activity, "该设备没有蓝牙模块")
            return false
        }

        // 蓝牙处于关闭状态时尝试开启，处于其他未开启状态时提示用户。
        if (!activity.adapter!!.isEnabled) {
            // Only STATE_OFF leads on to enable(); any other state that is not enabled stops here
            // with a toast.
            if (activity.adapter!!.state != BluetoothAdapter.STATE_OFF) {
                showToast(activity.activity, "蓝牙未打开")
                return false
            }
            // After enable() the method goes straight on to the cached-address check.
            activity.adapter!!.enable()
        }

        // 没有绑定过设备时，无法继续连接。
        if (TextUtils.isEmpty(PrintCacheUtils.getCachedAddress(activity.activity.applicationContext))) {
            showToast(activity.activity, "尚未绑定蓝牙设备")
            return false
        }

        return true
    }

    /**
     * 尝试开启蓝牙。
     */
    fun enableBluetoothAdapter(): Boolean {
        val adapter = BluetoothAdapter.getDefaultAdapter()
        // A missing default adapter makes the safe call null, and null == true is false, so this
        // returns false, the same as when enable() reports false.
        return adapter?.enable() == true
    }

    /**
     * 打印模块共用的轻提示。
     */
    private fun showToast(context: Context, msg: String) {
        BaseApplication.instance.showStoreToast(msg)
    }
}
