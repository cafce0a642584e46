package com.kotlin.base.utils

import java.io.File

/**
 * FileUtils2 复制完成的回调（主线程）
 */
interface FileCallback {
    fun onFileSaved(file: File)

    fun onFilesSaved(files: List<File>)

    /** 复制失败（Uri 打不开或读不了等）：没有保存下文件 */
    fun onFailed(e: Throwable)
}
