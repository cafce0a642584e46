/*
 * Builds the request for one file upload from an UploadTokenConfig and keeps a CallBackData in
 * step with it. The init block creates the callback data before anything else and fills in bucket,
 * company id and file type. Later setters can then write into it: setting fileName, filePath,
 * goodsId or orderId also updates the matching callback fields.
 */
package com.kotlin.base.data.protocol.upload

import com.kotlin.base.common.BaseConstant
import com.kotlin.base.utils.FileUtils
import java.io.Serializable

data class UploadFileReq(
        var mUploadTokenConfig: UploadTokenConfig?
) : Serializable {

    private var fileBytes : ByteArray? = null
    /**
     * The getter ignores the stored field and joins OSS_DIR with fileName; a null part becomes the
     * text "null".
     */
    var fileKey : String? = null
        get() = this.mUploadTokenConfig?.OSS_DIR + fileName
    var fileName : String? = null
        set(value) {
            field = value
            this.mCallBackData?.fileName = field
            this.mCallBackData?.ossPath = mUploadTokenConfig?.DOMMAME + "/" + this.mUploadTokenConfig?.OSS_DIR + field
        }

    var filePath : String? = null
        set(value) {
            field = value
            if (!field.isNullOrEmpty())
                this.mCallBackData?.fileSize = FileUtils.getFileSize(field)
        }

    var mCallBackData : CallBackData? = null
    var goodsId : String? = null
        get() = this.mUploadTokenConfig?.goodsId
        set(value)  {
            field = value
            if (field == null || field!!.isEmpty()) {
                this.mCallBackData?.dataJson = "null"
            } else {
                this.mCallBackData?.dataJson = "{\\\"good_id\\\":" + field + "}"
            }
        }
    var orderId : Long? = null
        get() = this.mUploadTokenConfig?.orderId
        set(value)  {
            field = value
            if (field == null) {
                this.mCallBackData?.dataJson = "null"
            } else {
                this.mCallBackData?.dataJson = "{\\\"order_id\\\":" + field + "}"
            }
        }

    init {
        this.mCallBackData = CallBackData()
        this.mCallBackData?.bucket = this.mUploadTokenConfig?.BUCKET_NAME
        this.mCallBackData?.companyId = BaseConstant.userId
        this.mCallBackData?.fileType = this.mUploadTokenConfig?.mUploadResultType
        // When the config has an orderId, the next step overwrites the dataJson set here, so an
        // order id takes precedence over a goods id.
        this.goodsId = this.mUploadTokenConfig?.goodsId
        if (null != this.mUploadTokenConfig?.orderId) {
            this.orderId = this.mUploadTokenConfig?.orderId
        }
    }

    fun getFileBytes() : ByteArray? = this.fileBytes

    fun setFileBytes(arr : ByteArray?) {
        this.fileBytes = arr
    }
}
