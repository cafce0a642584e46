/*
 * Builds names for uploaded files and extracts file names from URLs. New names are random UUIDs,
 * prefixed with the user id when account info exists.
 */
package com.kotlin.business.utils

import com.kotlin.base.utils.FileUtils
import java.util.UUID

object FileNameUtils {
    /**
     * 获取文件名
     */
    fun generateFileName(url: String): String {
        // The extension comes from a substring search, first match in the order jpg, png, jpeg,
        // webp, anywhere in the URL. For example, "a.png?x=.jpg" gives ".jpg", and no match falls
        // back to ".jpg".
        var fileType = ".jpg"
        if (url.contains(".jpg")) {
            fileType = ".jpg"
        } else if (url.contains(".png")) {
            fileType = ".png"
        } else if (url.contains(".jpeg")) {
            fileType = ".jpeg"
        } else if (url.contains(".webp")) {
            fileType = ".webp"
        } else {
            fileType = ".jpg"
        }
        val filePrefix = if (AccountManager.hasAccountInfo()) {
            "${AccountManager.accountInfoBean.userId}_${UUID.randomUUID()}"
        } else {
            "${UUID.randomUUID()}"
        }
        return filePrefix + fileType
    }

    fun extractFileName(url: String?): String {
        url?.let {
            var fileName = url.substring(url.lastIndexOf("/") + 1)
            // The query is cut only when '?' comes after the last dot. For example, "a/b.png?v=1"
            // gives "b.png", while "a/b?x.png" stays "b?x.png".
            if (fileName.lastIndexOf("?") > fileName.lastIndexOf(".")) {
                fileName = fileName.substringBefore("?")
            }
            return fileName
        } ?: return ""
    }

    fun buildOssKey(path: String): String{
        // Uses the same prefix rule as generateFileName, so every call yields a new key, even for
        // the same path.
        val filePrefix = if (AccountManager.hasAccountInfo()) {
            "${AccountManager.accountInfoBean.userId}_${UUID.randomUUID()}"
        } else {
            "${UUID.randomUUID()}"
        }
        return FileUtils.buildUniqueName(filePrefix, path)
    }
}
