/*
 * Dialog that downloads an APK and hands it to the installer. show starts a background thread, and
 * download streams the response into the app's cache directory while posting percentages to the
 * main thread. On success the dialog is dismissed and FileUtils.installApk is called. Any
 * exception leaves the dialog open with a failure title and makes it cancellable. All view updates
 * go through the main-looper handler.
 */
package com.kotlin.base.widgets

import android.content.Context
import android.os.Handler
import android.os.Looper
import android.view.LayoutInflater
import android.widget.ProgressBar
import android.widget.TextView
import com.kotlin.base.R
import com.kotlin.base.utils.FileUtils
import okhttp3.OkHttpClient
import okhttp3.Request
import java.io.File

/**
 * 下载安装包：显示后在后台线程把 url 下载到缓存目录 app_<versionCode>.apk，进度显示在进度条上，完成后关闭并调起安装；失败时提示并可关闭
 */
class UpdateDownloadDialog(
    context: Context,
    private val url: String?,
    private val versionCode: String?,
    theme: Int
) : BaseDialog(context, theme) {

    private val handler = Handler(Looper.getMainLooper())
    private val titleView: TextView
    private val progressBar: ProgressBar
    private val progressView: TextView

    init {
        val root = LayoutInflater.from(context).inflate(R.layout.dialog_horizontal_progress, null)
        titleView = root.findViewById(R.id.tvTitle)
        progressBar = root.findViewById(R.id.progressBar)
        progressView = root.findViewById(R.id.tvProgress)
        titleView.text = "正在下载新版本"
        setContentView(root)
        setCancelable(false)
        setCanceledOnTouchOutside(false)
    }

    override fun show() {
        super.show()
        // A thread is started only when super.show actually left the dialog showing.
        if (isShowing) Thread { download() }.start()
    }

    private fun download() {
        // Uses the external cache directory when available, otherwise the internal one; a null
        // versionCode gives app_new.apk.
        val file = File(context.externalCacheDir ?: context.cacheDir, "app_${versionCode ?: "new"}.apk")
        try {
            // A null url throws here and ends up in the failure branch like any network error.
            val response = OkHttpClient().newCall(Request.Builder().url(url!!).build()).execute()
            val body = response.body ?: throw IllegalStateException("empty body")
            if (!response.isSuccessful) { response.close(); throw IllegalStateException("http ${response.code}") }
            // contentLength is -1 when the size is unknown; in that case no progress is posted
            // until the final 100%.
            val total = body.contentLength()
            var read = 0L
            body.byteStream().use { input ->
                file.outputStream().use { output ->
                    val buffer = ByteArray(8192)
                    while (true) {
                        val n = input.read(buffer)
                        if (n < 0) break
                        output.write(buffer, 0, n)
                        read += n
                        // E.g. 4096 of 16384 bytes gives 25; the Long maths keeps read * 100 from
                        // overflowing.
                        if (total > 0) postProgress((read * 100 / total).toInt())
                    }
                }
            }
            // Runs on the main thread after both streams are closed, so the installer receives the
            // complete file.
            handler.post {
                postProgress(100)
                dismiss()
                FileUtils.installApk(file.absolutePath, context)
            }
        } catch (e: Exception) {
            handler.post {
                titleView.text = "下载失败，请稍后重试"
                setCancelable(true)
                setCanceledOnTouchOutside(true)
            }
        }
    }

    private fun postProgress(percent: Int) {
        handler.post {
            progressBar.progress = percent
            progressView.text = "$percent%"
        }
    }
}
