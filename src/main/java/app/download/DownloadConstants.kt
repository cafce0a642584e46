/*
 * Declares a class whose companion object holds only a private tag constant.
 */
package app.download

/**
 * @description 下载常用使用的常量
 */
class DownloadConstants {

    companion object {

        private const val TAG = "DownloadUtil"
    }
}
