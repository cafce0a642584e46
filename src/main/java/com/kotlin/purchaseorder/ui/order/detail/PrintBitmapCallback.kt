/*
 * Converts a loaded bitmap into printer bytes: it scales the image with BitmapPrinter using 192,
 * converts it, stores the bytes in the intent's "img" extra, and starts BluetoothPrintService with
 * that intent.
 */
package com.kotlin.purchaseorder.ui.order.detail

import android.content.Intent
import android.graphics.Bitmap
import com.kotlin.base.utils.print.BitmapPrinter

class PrintBitmapCallback(private val intent:Intent, private val activity: OrderDetailActivity): (Bitmap?) -> Unit {
    override fun invoke(bitmap: Bitmap?) {
        var scaledBitmap = BitmapPrinter.scaleBitmap(bitmap, 192)
        val bitmapPrinter = BitmapPrinter()
        val bytes = bitmapPrinter.bitmapToBytes(scaledBitmap)
        intent.putExtra("img",bytes)
        activity.startService(intent)
    }
}
