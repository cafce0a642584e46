package com.kotlin.base.utils

import android.content.Context
import android.graphics.Bitmap
import android.media.MediaScannerConnection
import android.os.Environment
import android.os.Handler
import android.os.Looper
import com.kotlin.base.common.BaseApplication
import com.kotlin.base.common.ResultCallback
import okhttp3.OkHttpClient
import okhttp3.Request
import java.io.File
import java.io.FileOutputStream

/**
 * 文件工具
 */
object FileUtils {

    /** 把文本追加到 dirPath/fileName（目录不存在时先建），用于按天写的请求异常日志 */
    fun saveFile(content: String, fileName: String, dirPath: String) {
        val dir = File(dirPath)
        if (!dir.exists()) dir.mkdirs()
        File(dir, fileName.trimStart('/')).appendText(content + "\n")
    }

    /** 保存到系统相册（Pictures 目录）并通知媒体库；失败返回 false */
    fun saveImageToGallery(bitmap: Bitmap, fileName: String, format: Bitmap.CompressFormat): Boolean = try {
        val dir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES).apply { mkdirs() }
        val file = File(dir, fileName.trimStart('/'))
        FileOutputStream(file).use { bitmap.compress(format, 100, it) }
        MediaScannerConnection.scanFile(BaseApplication.context, arrayOf(file.absolutePath), null, null)
        true
    } catch (e: Exception) {
        false
    }

    /** 下载文件保存的目录（应用的 Download 目录，不存在时先建）；不可用时为 null。fileName 是之后拼在目录后的文件名 */
    fun findFile(fileName: String): String? {
        val dir = BaseApplication.context.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS) ?: return null
        if (!dir.exists() && !dir.mkdirs()) return null
        return dir.absolutePath
    }

    /** 后台下载 url 到 dirPath + fileName，结果在主线程回调 */
    fun download(context: Context, url: String?, dirPath: String, fileName: String, callback: ResultCallback?) {
        val main = Handler(Looper.getMainLooper())
        Thread {
            val ok = try {
                OkHttpClient().newCall(Request.Builder().url(url!!).build()).execute().use { response ->
                    val body = response.body
                    if (!response.isSuccessful || body == null) {
                        false
                    } else {
                        File(dirPath + fileName).outputStream().use { body.byteStream().copyTo(it) }
                        true
                    }
                }
            } catch (e: Exception) {
                false
            }
            main.post { if (ok) callback?.onSuccess() else callback?.onFailure() }
        }.start()
    }
}
