/*
 * Downloads a list of URLs in parallel into one folder through FileDownloader's queue set and
 * reports back to a callback. startDownload creates one task per URL, all bound to a single
 * listener made at construction. That listener's completed handler counts finished tasks in an
 * atomic counter and calls onComplete once the count reaches the URL count. Any error on one of
 * its tasks calls error and pauses all downloads.
 */
package com.kotlin.base.utils

import com.kotlin.base.common.BaseApplication
import com.liulishuo.filedownloader.BaseDownloadTask
import com.liulishuo.filedownloader.FileDownloadListener
import com.liulishuo.filedownloader.FileDownloadQueueSet
import com.liulishuo.filedownloader.FileDownloader
import com.liulishuo.filedownloader.util.FileDownloadUtils
import java.io.File
import java.util.concurrent.atomic.AtomicInteger

/**
 * 批量下载器
 * 使用FileDownloader提供的FileDownloadQueueSet批量创建BaseDownloadTasks，并通过FileDownloadQueueSet进行管理。
 */
class BatchDownloader(var urls: List<String>? = null, var callback: DownloadCallback? = null,
                      var saveFolder: String) {
    interface DownloadCallback {
        fun onComplete()
        fun error()

    }

    @Volatile
    private var totalCount: Int = urls?.size ?: 0
    @Volatile
    private var completedCount = AtomicInteger(0)

    /**
     * Created once, so its identity marks which task callbacks belong to this downloader.
     */
    private var downloadListener: FileDownloadListener? = createListener()

    /**
     * 清空下载画的任务
     */
    fun clearFiles() {
        FileDownloader.getImpl().clearAllTaskData()
        // Works on FileDownloader's default save root, not on saveFolder.
        val directoryFile = File(FileDownloadUtils.getDefaultSaveRootPath())
        if (directoryFile.exists() && directoryFile.isDirectory()) {
            for (file in directoryFile.listFiles() ?: emptyArray()) {
                // Deletes only the top-level entries; a non-empty subdirectory fails to delete
                // without an error.
                file.delete()
            }
        }
    }

    /**
     * 开始下载
     */
    fun startDownload(): Boolean {
        try {
            // A null or empty list returns false before FileDownloader is set up.
            if (urls.isNullOrEmpty()) {
                return false
            }
            completedCount.set(0)
            var queueSet: FileDownloadQueueSet? = null
            val listener = downloadListener
            if (listener != null) {
                queueSet = FileDownloadQueueSet(listener)
            }
            val tasks = ArrayList<BaseDownloadTask>()
            FileDownloader.setup(BaseApplication.appComponent)
            urls?.forEach { url ->
                tasks.add(FileDownloader.getImpl()
                    .create(url)
                    .setPath(saveFolder, true) // treat the saved path as a directory
                )
            }

            // Progress callbacks are turned off, and with no retries a task's first failure goes
            // straight to error.
            queueSet?.disableCallbackProgressTimes()
            queueSet?.setAutoRetryTimes(0)
            FileDownloader.enableAvoidDropFrame()
            // Runs the tasks in parallel rather than one after another.
            queueSet?.downloadTogether(tasks)
            queueSet?.start()
            return true;

        } catch (e: Exception) {
            e.printStackTrace()
        }
        return false
    }

    fun unregisterListener() {
        val listener = downloadListener
        if (listener != null) {
            // Pauses only the tasks bound to this listener.
            FileDownloader.getImpl().pause(listener)
        }
    }

    fun createListener(): FileDownloadListener {
        return object: FileDownloadListener() {
                override fun warn(task: BaseDownloadTask?) {

                }

                override fun completed(task: BaseDownloadTask?) {
                    // ignore tasks that belong to another listener
                    if (task!!.getListener() !== downloadListener) {
                        return
                    }
                    "completed taskId:${task?.getId()},isReuse:${task?.isReusedOldFile()}"
                    // With 3 URLs, the third completion raises the count to 3, and 3 >= 3 fires
                    // onComplete.
                    if (completedCount.incrementAndGet() >= totalCount) {
                        callback?.onComplete()
                    }
                }

                override fun pending(task: BaseDownloadTask?, soFarBytes: Int, totalBytes: Int) {}
                override fun progress(task: BaseDownloadTask?, soFarBytes: Int, totalBytes: Int) {}
                override fun paused(task: BaseDownloadTask?, soFarBytes: Int, totalBytes: Int) {}
                override fun error(task: BaseDownloadTask?, e: Throwable?) {
                    if (task!!.getListener() !== downloadListener) {
                        return
                    }
                    "error taskId:${task?.getId()},e:${e!!.localizedMessage}"
                    callback?.error()
                    // This stops every running FileDownloader task, including tasks not started by
                    // this downloader.
                    stopDownload()
                }

            }
    }

    fun stopDownload() {
        FileDownloader.getImpl().pauseAll()
    }

}
