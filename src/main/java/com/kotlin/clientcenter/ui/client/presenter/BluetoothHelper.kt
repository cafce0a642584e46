/*
 * Checks, in a fixed order, that a Bluetooth adapter exists, that it is on or can be switched on,
 * and that PrintCacheUtils holds a device address. It shows a toast for the first check that fails
 * and returns false. The adapter is stored on the holder, so later checks reuse it.
 */
package com.kotlin.clientcenter.ui.client.presenter

import android.bluetooth.BluetoothAdapter
import android.content.Context
import android.text.TextUtils
import com.kotlin.base.common.BaseApplication
import com.kotlin.base.utils.print.PrintCacheUtils

object BluetoothHelper{

    fun isReady(holder: PrintBluetoothHolder):Boolean{
        if (holder.adapter== null){
            holder.adapter= BluetoothAdapter.getDefaultAdapter()
        }
        if (holder.adapter==null){
            showToast(holder.activity,"该设备没有蓝牙模块")
            return false
        }
        if (!holder.adapter!!.isEnabled){
            // only a fully switched-off adapter is turned on here
            if (holder.adapter!!.state!=BluetoothAdapter.STATE_OFF){
                showToast(holder.activity,"蓝牙未打开")
                return false
            }
            holder.adapter!!.enable()
        }
        // Switching the adapter on does not end the check: it still fails here when no address is
        // cached.
        if (TextUtils.isEmpty(PrintCacheUtils.getCachedAddress(holder.activity.applicationContext))){
            showToast(holder.activity,"尚未绑定蓝牙设备")
            return false
        }
        return true
    }

    fun enableBluetooth():Boolean{
        val adapter=BluetoothAdapter.getDefaultAdapter()
        // Returns false when the device has no default adapter.
        return adapter?.enable()?:false
    }

    private fun showToast(context:Context,msg:String){
        BaseApplication.instance.showStoreToast(msg)
    }

}
