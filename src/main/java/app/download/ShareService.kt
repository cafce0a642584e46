/*
 * Downloads each URL in turn on an IO thread into BaseConstant.IMAGEDIR through one shared OkHttp
 * client. After all downloads it runs a media scan, then reports to the callback on the main
 * thread. Any failed download ends the batch through onError.
 */
package app.download

import android.content.Context
import com.kotlin.base.common.BaseConstant
import com.kotlin.base.common.SaveImagesCallback
import com.kotlin.business.utils.FileNameUtils
import com.kotlin.base.utils.MediaScanHelper
import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers
import io.reactivex.rxjava3.core.Observable
import io.reactivex.rxjava3.schedulers.Schedulers
import okhttp3.OkHttpClient
import okhttp3.Request
import java.io.File
import java.io.IOException

/**
 * 下载图片保存到相册目录(BaseConstant.IMAGEDIR)，再交给媒体库扫描；结果在主线程回调
 */
object ShareService {

    private val client by lazy { OkHttpClient() }

    fun saveImages(urls: List<String>, context: Context, callback: SaveImagesCallback) {
        val appContext = context.applicationContext
        Observable.fromCallable {
            val dir = File(BaseConstant.IMAGEDIR)
            if (!dir.exists()) dir.mkdirs()
            // When the extracted name is empty, the file is named with the current millis plus
            // .jpg. Two URLs that give the same name write to one file, and the later download
            // overwrites it.
            urls.forEach { url -> download(url, File(dir, FileNameUtils.extractFileName(url).ifEmpty { "${System.currentTimeMillis()}.jpg" })) }
            MediaScanHelper.scanMediaFiles(appContext)
            // fromCallable needs a non-null value, and this count is never passed to onSuccess.
            urls.size
        }.subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({ callback.onSuccess() }, { callback.onError(it) })
    }

    private fun download(url: String, target: File) {
        client.newCall(Request.Builder().url(url).build()).execute().use { resp ->
            val body = resp.body
            // Non-2xx or bodyless responses throw, and files saved earlier in the batch stay on
            // disk.
            if (!resp.isSuccessful || body == null) throw IOException("下载失败: ${resp.code} $url")
            target.outputStream().use { out -> body.byteStream().copyTo(out) }
        }
    }
}
