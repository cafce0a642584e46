/*
 * Renders text as a square QR code bitmap with the HMS scan kit, using default bitmap options.
 */
package com.kotlin.business.utils

import android.graphics.Bitmap
import com.huawei.hms.hmsscankit.ScanUtil
import com.huawei.hms.hmsscankit.WriterException
import com.huawei.hms.ml.scan.HmsBuildBitmapOption
import com.huawei.hms.ml.scan.HmsScanBase

/**
 * 二维码生成工具类 (适配华为 Scan SDK)
 */
object QrCodeUtils {
    
    /**
     * 生成二维码 Bitmap
     *
     * @param content 文本内容
     * @param size 二维码图片宽高 (正方形)，单位px
     * @return 生成的二维码 Bitmap
     */
    fun createQrCode(content: String, size: Int = 160): Bitmap? {
        val hmsBuildBitmapOption = HmsBuildBitmapOption.Creator()
            .create()
        // Only WriterException is caught and becomes null; any other exception reaches the caller.
        return try {
            println("Generating QR code")
            // size is passed as both width and height, so the bitmap is always square.
            ScanUtil.buildBitmap(
                content,
                HmsScanBase.QRCODE_SCAN_TYPE,
                size,
                size,
                hmsBuildBitmapOption
            )
        } catch (e: WriterException) {
            null
        }
    }
}
