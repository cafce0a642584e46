package com.kotlin.base.utils

import android.content.Context
import com.alibaba.sdk.android.oss.OSS
import com.alibaba.sdk.android.oss.OSSClient
import com.alibaba.sdk.android.oss.common.auth.OSSStsTokenCredentialProvider
import com.alibaba.sdk.android.oss.model.MultipartUploadRequest
import com.alibaba.sdk.android.oss.model.PutObjectRequest
import com.kotlin.base.data.protocol.upload.UploadFileReq
import com.kotlin.base.data.protocol.upload.UploadResult
import com.kotlin.base.data.protocol.upload.UploadTokenConfig
import com.kotlin.base.data.utils.ResultType
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * Uploads a file to Aliyun OSS with the STS token of an UploadTokenConfig.
 */
object UploadUtils {

    fun createOssClient(context: Context, config: UploadTokenConfig): OSS {
        val credentialProvider = OSSStsTokenCredentialProvider(
            config.OSS_ACCESS_KEY_ID, config.OSS_ACCESS_KEY_SECRET, config.OSS_SECURITY_TOKEN
        )
        return OSSClient(context.applicationContext, config.OSS_ENDPOINT, credentialProvider)
    }

    /**
     * A file path goes up as a multipart upload (its result is a CompleteMultipartUploadResult),
     * bytes as one put (PutObjectResult). A failure comes back as FAIL with its message.
     */
    suspend fun upload(context: Context, req: UploadFileReq): UploadResult<Any> = withContext(Dispatchers.IO) {
        val config = req.mUploadTokenConfig
            ?: return@withContext UploadResult<Any>(ResultType.FAIL, errorCode = "no upload token")
        try {
            val client = createOssClient(context, config)
            val path = req.filePath
            val result: Any = if (!path.isNullOrEmpty()) {
                client.multipartUpload(MultipartUploadRequest<MultipartUploadRequest<*>>(config.BUCKET_NAME, req.fileKey, path))
            } else {
                client.putObject(PutObjectRequest(config.BUCKET_NAME, req.fileKey, req.getFileBytes()))
            }
            UploadResult(ResultType.SUCESS, 100, result)
        } catch (e: Exception) {
            UploadResult<Any>(ResultType.FAIL, errorCode = e.message)
        }
    }
}
