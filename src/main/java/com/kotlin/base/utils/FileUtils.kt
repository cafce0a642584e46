package com.kotlin.base.utils

import java.io.File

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
}
