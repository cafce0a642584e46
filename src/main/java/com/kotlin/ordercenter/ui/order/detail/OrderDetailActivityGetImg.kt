/*
 * Loads up to two QR code bitmaps at 192 by 192 pixels and hands both to the callback on the main
 * thread.
 */
package com.kotlin.ordercenter.ui.order.detail

import android.graphics.Bitmap
import com.kotlin.base.utils.FileUtils
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

suspend fun OrderDetailActivity.getImg(qrcode: String?, qrcode2: String?, callback: (Bitmap?, Bitmap?) -> Unit) {
    var bmp1: Bitmap? = null
    var bmp2: Bitmap? = null
    // A null or empty source leaves that bitmap null, with no load attempted.
    if (!qrcode.isNullOrEmpty()) {
        bmp1 = FileUtils.loadBitmapSync(this,qrcode,192,192)
    }
    if (!qrcode2.isNullOrEmpty()) {
        bmp2 = FileUtils.loadBitmapSync(this,qrcode2,192,192)
    }
    withContext(Dispatchers.Main) {
        callback(bmp1, bmp2)
    }
}
