/*
 * Uploads a local file to Alibaba Cloud OSS using temporary STS credentials. uploadFile takes the
 * token config and path from the request, builds a new client through createOssClient on every
 * call, and runs the blocking multipart upload on the IO dispatcher. OSS service errors and
 * client-side errors are both logged and returned as a FAIL result instead of being thrown.
 */
package com.kotlin.base.utils

import android.content.Context
import com.alibaba.sdk.android.oss.ClientConfiguration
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
 * 阿里云 OSS 上传：用 STS 临时凭证(UploadTokenConfig)建客户端，把本地文件分片上传到 bucket 的 fileKey
 */
object UploadUtils {

    fun createOssClient(context: Context, config: UploadTokenConfig): OSS {
        val credentialProvider = OSSStsTokenCredentialProvider(
            config.OSS_ACCESS_KEY_ID,
            config.OSS_ACCESS_KEY_SECRET,
            config.OSS_SECURITY_TOKEN
        )
        val conf = ClientConfiguration()
        // Connect and socket timeouts are 15000 ms each, and a failed request is retried up to two
        // more times.
        conf.connectionTimeout = 15 * 1000
        conf.socketTimeout = 15 * 1000
        conf.maxErrorRetry = 2
        // The application context is used so the client does not keep a reference to an activity.
        return OSSClient(context.applicationContext, config.OSS_ENDPOINT, credentialProvider, conf)
    }

    /**
     * 上传 req.filePath 到 req.fileKey；成功时 result 为 OSS 的 CompleteMultipartUploadResult(location 为文件地址)，
     * 失败时 type 为 FAIL、errorCode 为 OSS 或网络的错误码
     */
    suspend fun uploadFile(context: Context, req: UploadFileReq): UploadResult<CompleteMultipartUploadResult>? {
        // Missing credentials or a missing path return null without an upload attempt, which is
        // different from a FAIL result.
        val config = req.mUploadTokenConfig ?: return null
        val filePath = req.filePath ?: return null
        return withContext(Dispatchers.IO) {
            try {
                val request = MultipartUploadRequest<MultipartUploadRequest<*>>(config.BUCKET_NAME, req.fileKey, filePath)
                val result = createOssClient(context, config).multipartUpload(request)
                UploadResult(ResultType.SUCESS, 100, result)
            } catch (e: ServiceException) {
                LogUtils.printThrowable(e)
                // The service exception carries an OSS error code, while a ClientException only
                // offers its message.
                UploadResult<CompleteMultipartUploadResult>(ResultType.FAIL, errorCode = e.errorCode)
            } catch (e: ClientException) {
                LogUtils.printThrowable(e)
                UploadResult<CompleteMultipartUploadResult>(ResultType.FAIL, errorCode = e.message)
            }
        }
    }
}
