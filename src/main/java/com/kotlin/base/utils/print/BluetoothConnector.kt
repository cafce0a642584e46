/*
 * Opens an RFCOMM socket to a device on a new background thread, hands the connected socket to
 * BluetoothPrinter, and reports through the callback whether that worked. The socket is closed
 * here only on failure. On success it stays open for BluetoothPrinter to use.
 */
package com.kotlin.base.utils.print

import android.annotation.SuppressLint
import android.bluetooth.BluetoothDevice
import android.bluetooth.BluetoothSocket
import android.content.Context
import java.io.IOException
import java.util.UUID

/**
 * 与蓝牙打印机（设备）的连接：在后台线程打开串口（SPP）socket，交给 BluetoothPrinter 写入；
 * callback 收到是否连上
 */
class BluetoothConnector(private val context: Context, private val callback: ((Boolean) -> Unit)?) {

    @SuppressLint("MissingPermission")
    fun connectDevice(device: BluetoothDevice) {
        // Each call starts its own thread, and the callback runs on that thread, not the main
        // thread.
        Thread {
            var socket: BluetoothSocket? = null
            val connected = try {
                socket = device.createRfcommSocketToServiceRecord(SPP_UUID)
                socket.connect()
                // Counts as connected only when BluetoothPrinter.connect returns non-null; I/O and
                // permission exceptions count as failure.
                BluetoothPrinter.connect(socket) != null
            } catch (e: IOException) {
                false
            } catch (e: SecurityException) {
                false
            }
            // If creating the socket itself threw, socket is still null and nothing is closed.
            if (!connected) {
                try {
                    socket?.close()
                } catch (e: IOException) {
                }
            }
            callback?.invoke(connected)
        }.start()
    }

    companion object {
        /**
         * The standard Serial Port Profile service UUID that the socket is requested for.
         */
        private val SPP_UUID: UUID = UUID.fromString("00001101-0000-1000-8000-00805F9B34FB")
    }
}
