/*
 * Helpers for barcode results that scanners deliver as broadcasts. registerScanReceiver subscribes
 * a receiver to six scanner actions, and isScanAction checks an incoming action against the same
 * six strings. getScanData then pulls the barcode text from whichever known extra holds it. The
 * action list is written out in both places, so a change to one must be made in the other.
 */
package com.kotlin.base.common

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import com.kotlin.base.utils.StringValidator

/**
 * 扫描枪广播工具
 */
class ScanBroadcast {

    companion object {
        /**
         * 检查Intent的action是否匹配
         */
        fun isScanAction(action: String?): Boolean {
            // Uses plain string equality, so a null action matches nothing and returns false.
            return action == "com.android.receive_scan_action"
                    || action == "com.sunmi.scanner.ACTION_DATA_CODE_RECEIVED"
                    || action == "com.symbol.datawedge.DWDEMO"
                    || action == "android.intent.action.SCANRESULT"
                    || action == "android.intent.ACTION_DECODE_DATA"
                    || action == "com.android.decodewedge.decode_action"
        }

        /**
         * 从Intent中提取扫描数据
         */
        fun getScanData(intent: Intent): String? {
            // 尝试常见的各种extra key
            var data = intent.getStringExtra("data")
            // Each fallback runs only while data is still null or empty and the intent has extras,
            // so the first key holding text wins. Example: if "data" is empty and only
            // barcode_string holds text, the two middle keys are tried and come back null, and
            // then barcode_string is read.
            if (StringValidator.isNullOrEmpty(data) && intent.getExtras() != null) {
                data = intent.getStringExtra("com.android.decode.intentwedge.barcode_string")
            }
            if (StringValidator.isNullOrEmpty(data) && intent.getExtras() != null) {
                // Reads directly from the extras Bundle; the extras null check in the condition is
                // what keeps !! from failing.
                data = intent.getExtras()!!
                    .getString("com.motorolasolutions.emdk.datawedge.data_string")
            }
            if (StringValidator.isNullOrEmpty(data) && intent.getExtras() != null) {
                data = intent.getStringExtra("value")
            }
            if (StringValidator.isNullOrEmpty(data) && intent.getExtras() != null) {
                data = intent.getStringExtra("barcode_string")
            }
            // Only surrounding whitespace is trimmed. The result can still be null or empty when
            // no key held text.
            return if (data != null) data.trim() else data
        }

        /**
         * 注册广播接收器
         */
        fun registerScanReceiver(context: Context, receiver: BroadcastReceiver) {
            val filter = IntentFilter()
            filter.addAction("com.android.receive_scan_action")
            filter.addAction("com.sunmi.scanner.ACTION_DATA_CODE_RECEIVED")
            filter.addAction("com.symbol.datawedge.DWDEMO")
            filter.addAction("android.intent.action.SCANRESULT")
            filter.addAction("android.intent.ACTION_DECODE_DATA")
            filter.addAction("com.android.decodewedge.decode_action")

            // The caller owns this registration and must unregister the receiver on the same
            // context when done.
            context.registerReceiver(receiver, filter)
        }
    }
}
