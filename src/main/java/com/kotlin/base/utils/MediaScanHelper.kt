/*
 * Passes the paths of regular files directly inside the configured image directory to the platform
 * media scanner, without descending into subdirectories.
 */
package com.kotlin.base.utils

import android.content.Context
import android.media.MediaScannerConnection
import com.kotlin.base.common.BaseConstant
import java.io.File

object MediaScanHelper {

    /**
     * 扫描图片目录下的所有文件并导入MediaStore媒体库中
     */
    fun scanMediaFiles(context: Context) {
        val file = File(BaseConstant.IMAGEDIR)
        var filePaths: Array<String?>? = null
        if (file.isDirectory) {
            val files = file.listFiles()
            filePaths = arrayOfNulls(files.size)
            for (i in files.indices) {
                if (files[i].isFile) {
                    filePaths[i] = BaseConstant.IMAGEDIR + "/" + files[i].name
                }
            }
        }
        // Returns without scanning when the path is not a directory; null slots left by non-file
        // entries are dropped first.
        MediaScannerConnection.scanFile(context, filePaths?.filterNotNull()?.toTypedArray() ?: return, null, null)
    }

}
