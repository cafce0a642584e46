package com.kotlin.base.utils

import android.content.Context
import com.alibaba.sdk.android.oss.ClientException
import com.alibaba.sdk.android.oss.OSS
import com.alibaba.sdk.android.oss.OSSClient
import com.alibaba.sdk.android.oss.ServiceException
import com.alibaba.sdk.android.oss.common.auth.OSSStsTokenCredentialProvider
import com.alibaba.sdk.android.oss.model.CompleteMultipartUploadResult
import com.alibaba.sdk.android.oss.model.MultipartUploadRequest
import com.kotlin.base.data.protocol.upload.UploadFileReq
import com.kotlin.base.data.protocol.upload.UploadResult
import com.kotlin.base.data.protocol.upload.UploadTokenConfig
import com.kotlin.base.data.utils.ResultType
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * 上传文件到阿里 OSS（上传凭证来自 UploadTokenConfig）
 */
object UploadUtils {

    /** 用上传凭证（STS 临时密钥）建 OSS 客户端 */
    fun createOssClient(context: Context, config: UploadTokenConfig): OSS {
        val provider = OSSStsTokenCredentialProvider(config.OSS_ACCESS_KEY_ID, config.OSS_ACCESS_KEY_SECRET, config.OSS_SECURITY_TOKEN)
        return OSSClient(context.applicationContext, config.OSS_ENDPOINT, provider)
    }

    /** 分片上传 req.filePath 到 req.fileKey；成功时 result 为 OSS 的上传结果，失败时 errorCode 为 OSS 的错误码或信息 */
    suspend fun upload(context: Context, req: UploadFileReq): UploadResult<CompleteMultipartUploadResult> = withContext(Dispatchers.IO) {
        val config = req.mUploadTokenConfig
        if (config == null || req.filePath.isNullOrEmpty()) {
            return@withContext UploadResult<CompleteMultipartUploadResult>(ResultType.FAIL, errorCode = "no upload token or file")
        }
        try {
            val request = MultipartUploadRequest<MultipartUploadRequest<*>>(config.BUCKET_NAME, req.fileKey, req.filePath)
            UploadResult(ResultType.SUCESS, 100, createOssClient(context, config).multipartUpload(request))
        } catch (e: ServiceException) {
            UploadResult<CompleteMultipartUploadResult>(ResultType.FAIL, errorCode = e.errorCode)
        } catch (e: ClientException) {
            UploadResult<CompleteMultipartUploadResult>(ResultType.FAIL, errorCode = e.message)
        }
    }
}
