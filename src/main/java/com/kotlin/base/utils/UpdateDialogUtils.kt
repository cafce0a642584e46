/*
 * Shows an update prompt built from a VersionInfo; the prompt's callback opens a download dialog
 * for the same version's url and code.
 */
package com.kotlin.base.utils

import android.content.Context
import com.kotlin.base.R
import com.kotlin.base.data.protocol.VersionInfo
import com.kotlin.base.widgets.UpdatePromptDialog
import com.kotlin.base.widgets.UpdateDownloadDialog

/**
 * 下载更新
 */
object UpdateDialogUtils {

    /**
     * 下载更新
     */
    private fun showUpdateDownloadDialog(context: Context, obj: VersionInfo) {
        UpdateDownloadDialog(context, obj.url, obj.versionCode, R.style.commonDialog).show()
    }

    /**
     * 提示更新
     */
    fun showUpdatePrompt(obj: VersionInfo, context: Context) {
        val map: MutableMap<String, String?> = mutableMapOf()
        map["version"] = obj.version
        // size must not be null or this throws; it is divided by 1000, so 2500 becomes "2.5M".
        map["size"] = "${obj.size!! / 1000.toDouble()}M"
        map["content"] = obj.releaseNote
        map["force"] = obj.isForceUpdate.toString()
        UpdatePromptDialog(context, R.style.updateDialog, { showUpdateDownloadDialog(context,obj) }, map).show()
    }
}
