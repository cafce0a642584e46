package com.kotlin.base.utils.print

import android.graphics.Bitmap

/**
 * 位图转小票打印机的光栅指令（GS v 0）
 */
class BitmapPrinter {

    /** 转为打印字节；null 得到空数组 */
    fun bitmapToBytes(bitmap: Bitmap?): ByteArray =
        if (bitmap == null) ByteArray(0) else BitmapRaster.toPrintBytes(bitmap, bitmap.width, bitmap.height)

    /** 按 width 缩放后写入已连接的打印机 */
    fun printBitmap(printer: BluetoothPrinter?, bitmap: Bitmap, width: Int) {
        // printer is the connected instance; the bytes go to the stream it was connected with
        if (printer == null) return
        BluetoothPrinter.writeBytes(bitmapToBytes(scaleBitmap(bitmap, width)))
    }

    companion object {
        /** 等比缩放到 width 宽 */
        @JvmStatic
        fun scaleBitmap(bitmap: Bitmap?, width: Int): Bitmap? {
            if (bitmap == null || bitmap.width == 0) return bitmap
            val height = (bitmap.height.toLong() * width / bitmap.width).toInt().coerceAtLeast(1)
            return Bitmap.createScaledBitmap(bitmap, width, height, true)
        }
    }
}
