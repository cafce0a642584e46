/*
 * Keeps the chosen printer's Bluetooth address and name in private SharedPreferences and checks
 * whether that printer is usable right now. Writes go through apply, so they finish
 * asynchronously.
 */
package com.kotlin.base.utils.print

import android.bluetooth.BluetoothAdapter
import android.content.Context

/**
 * 已选蓝牙打印机（地址、名称）的本地缓存
 */
object PrintCacheUtils {
    private const val PREFS = "print_cache"
    private const val KEY_ADDRESS = "bluetooth_address"
    private const val KEY_NAME = "bluetooth_name"

    private fun prefs(context: Context) = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE)

    /**
     * Saving null removes the key, after which the getter returns the empty string again.
     */
    fun saveAddress(context: Context, address: String?) = prefs(context).edit().putString(KEY_ADDRESS, address).apply()

    fun saveName(context: Context, name: String?) = prefs(context).edit().putString(KEY_NAME, name).apply()

    /** 已选打印机的地址，未选时为空串 */
    fun getCachedAddress(context: Context): String = prefs(context).getString(KEY_ADDRESS, "") ?: ""

    /**
     * Returns the empty string when no name has been saved.
     */
    fun getCachedName(context: Context): String = prefs(context).getString(KEY_NAME, "") ?: ""

    /** 蓝牙已开启且缓存的打印机仍在已配对设备中 */
    fun isAdapterCached(context: Context, adapter: BluetoothAdapter?): Boolean {
        val address = getCachedAddress(context)
        // A missing adapter, Bluetooth switched off, or no stored address each give false before
        // bonded devices are read.
        if (adapter == null || !adapter.isEnabled || address.isEmpty()) return false
        // Uses an exact string match; a null bondedDevices set also yields false.
        return adapter.bondedDevices?.any { it.address == address } == true
    }
}
