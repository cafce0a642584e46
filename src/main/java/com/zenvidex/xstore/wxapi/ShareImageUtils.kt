/*
 * Prepares data for WeChat sharing: the PNG bytes of a bitmap, a byte slice of a file, and a
 * bitmap fitted to a fixed thumbnail size. The methods share no state and can be called in any
 * order.
 */
package com.zenvidex.xstore.wxapi

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import java.io.ByteArrayOutputStream
import java.io.File

/**
 * 微信分享的缩略图与文件数据
 */
object ShareImageUtils {

    /** 图片编码为 PNG 字节（缩略图数据），needRecycle 时随后回收图片 */
    fun toThumbData(bmp: Bitmap, needRecycle: Boolean): ByteArray {
        val output = ByteArrayOutputStream()
        // PNG is lossless, so the quality value of 100 has no effect.
        bmp.compress(Bitmap.CompressFormat.PNG, 100, output)
        if (needRecycle) {
            // After recycling, the caller must not draw or compress bmp again.
            bmp.recycle()
        }
        return output.toByteArray()
    }

    /** 文件从 offset 起 len 个字节（len 为 -1 时读到末尾），读不到时为 null */
    fun readFileBytes(path: String, offset: Int, len: Int): ByteArray? {
        val file = File(path)
        if (!file.isFile) return null
        val bytes = file.readBytes()
        // For a 100-byte file with offset 10: len 50 gives end 60, len -1 gives end 100, and len
        // 500 is clipped to 100.
        val end = if (len < 0) bytes.size else minOf(bytes.size, offset + len)
        // A negative offset, or one past end, gives null; offset equal to end gives an empty
        // array.
        return if (offset in 0..end) bytes.copyOfRange(offset, end) else null
    }

    /** 图片文件缩放为 width x height；crop 时等比填满后居中裁切，否则直接缩放 */
    fun loadThumbBitmap(path: String, height: Int, width: Int, crop: Boolean): Bitmap? {
        val source = BitmapFactory.decodeFile(path) ?: return null
        if (!crop) return Bitmap.createScaledBitmap(source, width, height, true)
        // The larger ratio makes both sides cover the target. A 400x200 source for 100x100 gives
        // scale 0.5, so 200x100, then a crop starting at x 50.
        val scale = maxOf(width.toFloat() / source.width, height.toFloat() / source.height)
        // coerceAtLeast keeps float truncation from leaving a side one pixel short of the crop
        // size.
        val scaled = Bitmap.createScaledBitmap(source, (source.width * scale).toInt().coerceAtLeast(width),
            (source.height * scale).toInt().coerceAtLeast(height), true)
        return Bitmap.createBitmap(scaled, (scaled.width - width) / 2, (scaled.height - height) / 2, width, height)
    }
}
