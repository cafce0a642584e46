/*
 * One method per subscribed action, each receiving the broadcast intent unchanged and nullable;
 * reading the extras is left to the implementer.
 */
package com.kotlin.base.utils.print.bt

import android.content.Intent

/**
 * 蓝牙广播（BluetoothUtils.registerReceiver 注册的各个动作）的回调
 */
interface BluetoothCallback {
    fun onAdapterStateChanged(intent: Intent?)
    fun onDiscoveryStarted(intent: Intent?)
    fun onDiscoveryFinished(intent: Intent?)
    fun onDeviceFound(intent: Intent?)
    fun onBondStateChanged(intent: Intent?)
    fun onPairingRequest(intent: Intent?)
}
