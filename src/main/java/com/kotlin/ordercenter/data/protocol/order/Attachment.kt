/*
 * Holds one order attachment; filePath and uploadStatus are transient local upload state, and
 * filename falls back to a name extracted from attachmentUrl.
 */
package com.kotlin.ordercenter.data.protocol.order

import com.kotlin.business.utils.FileNameUtils

data class Attachment(val attachmentId: Long?,
                      var attachmentUrl: String?,
                      val createdAt: String?) {
    /**
     * 供上传的结果使用
     */
    @Transient
    var filePath : String? = null

    /**
     * 可以通过attachmentUrl获取
     * 如果attachmentUrl为空，则现实本地的filename
     */
    var filename : String? = null
        get() {
            // A stored name wins; otherwise it is extracted again on every read and never cached.
            if(field==null && !attachmentUrl.isNullOrEmpty()){
                return FileNameUtils.extractFileName(attachmentUrl)
            }
            return field
        }

    @Transient
    var uploadStatus: Int? = null

    companion object {
        const val UPLOAD_STATUS_UPLOADING = 1
        const val UPLOAD_STATUS_UPLOAD_FAIL = 2
    }
}
