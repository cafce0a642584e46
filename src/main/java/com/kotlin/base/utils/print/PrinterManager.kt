/*
 * Process-wide singleton that connects to the printer whose address PrintCacheUtils holds and
 * writes print data to it. Connection state lives in BluetoothPrinter: isConnected only checks its
 * output stream. connect starts an asynchronous BluetoothConnector whose result is not observed
 * here.
 */
package com.kotlin.base.utils.print

import android.bluetooth.BluetoothAdapter
import android.content.Context
import java.io.IOException

/**
 * 已选蓝牙打印机（PrintCacheUtils 中的地址）的连接与打印
 */
class PrinterManager private constructor(private val context: Context) {

    fun isConnected(): Boolean = BluetoothPrinter.getOutputStream() != null

    /** 连接已选打印机；未选、蓝牙关闭或设备不可用时什么也不做 */
    fun connect() {
        val address = PrintCacheUtils.getCachedAddress(context)
        val adapter = BluetoothAdapter.getDefaultAdapter() ?: return
        // getRemoteDevice throws on a malformed address, so the address is validated first.
        if (address.isEmpty() || !adapter.isEnabled || !BluetoothAdapter.checkBluetoothAddress(address)) return
        BluetoothConnector(context, null).connectDevice(adapter.getRemoteDevice(address))
    }

    /** 依次写入各段指令；未连接时先发起连接，本次不打印 */
    fun print(datas: List<ByteArray>) {
        // A print issued while disconnected is dropped: it only starts a reconnect, and the caller
        // must print again once connected.
        if (!isConnected()) {
            connect()
            return
        }
        try {
            // Segments go out in list order; if a write throws IOException, the remaining segments
            // are skipped and the error is only printed.
            datas.forEach { BluetoothPrinter.writeBytes(it) }
        } catch (e: IOException) {
            e.printStackTrace()
        }
    }

    companion object {
        @Volatile
        private var instance: PrinterManager? = null

        @JvmStatic
        fun getInstance(context: Context): PrinterManager =
            instance ?: synchronized(this) {
                // Keeps the application context so the singleton never holds an activity;
                // double-checked locking on the volatile field creates a single instance.
                instance ?: PrinterManager(context.applicationContext).also { instance = it }
            }
    }
}
