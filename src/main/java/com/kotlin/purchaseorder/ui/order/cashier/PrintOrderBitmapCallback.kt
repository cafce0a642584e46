/*
 * Takes a rendered bill bitmap, scales it through BitmapPrinter with 192, and stores it as bytes
 * in the "img" extra. It then starts the service that the given intent points to.
 */
package com.kotlin.purchaseorder.ui.order.cashier

import android.content.Intent
import android.graphics.Bitmap
import com.kotlin.base.utils.print.BitmapPrinter

// 打印账单回调
class PrintOrderBitmapCallback(private val intent: Intent, private val activity: CartCashierActivity) : ((Bitmap?) -> Unit) {
    override fun invoke(bitmap: Bitmap?) {
        val mBitmap = BitmapPrinter.scaleBitmap(bitmap, 192)
        val mImg = BitmapPrinter().bitmapToBytes(mBitmap)
        intent.putExtra("img", mImg)
        activity.startService(intent)
    }
}
