/*
 * Uploads files or byte arrays to OSS. Each call first requests an upload token for the file type,
 * then builds a fresh config and client from it. It then puts every file one at a time and reports
 * each success, or the first failure, to a listener on the main thread. uploadByteArrays blocks
 * its caller until the token arrives. uploadFiles subscribes on the IO scheduler and does its
 * uploads inside the subscribe callback. Any failure stops the batch, and later files are never
 * sent.
 */
package com.kotlin.business.utils

import android.content.Context
import android.os.Handler
import android.os.Looper
import com.alibaba.sdk.android.oss.OSS
import com.alibaba.sdk.android.oss.common.OSSLog
import com.alibaba.sdk.android.oss.model.PutObjectRequest
import com.kotlin.base.data.protocol.upload.UploadFileReq
import com.kotlin.base.data.protocol.upload.UploadResultType
import com.kotlin.base.data.protocol.upload.UploadTokenConfig
import com.kotlin.base.data.protocol.upload.UploadTokenResult
import com.kotlin.base.utils.ErrorUtils
import com.kotlin.base.utils.JsonUtils
import com.kotlin.base.utils.UploadUtils
import com.kotlin.business.respository.OssRepository
import io.reactivex.rxjava3.core.Observable
import io.reactivex.rxjava3.schedulers.Schedulers

/**
 * Token, config and client are shared state. Each token request replaces all of them, so the last
 * request wins for every later reader; an upload uses the config and client of its own request.
 */
object FileUploadUtils {
    val tag = "FileUploadUtils"

    /**
     * OSS 客户端
     */
    var ossClient: OSS? = null

    /**
     * OSS 配置
     */
    var tokenConfig: UploadTokenConfig? = null

    /**
     * Holds the last token response received; only requestUploadToken writes it.
     */
    var tokenResult: UploadTokenResult? = null

    /**
     * Listener callbacks are posted through this handler, so they run on the main thread whatever
     * thread the uploads ran on.
     */
    private val mainHandler = Handler(Looper.getMainLooper())

    /**
     * 文件上传的类型
     */
    var uploadFileType: String = ""

    /**
     * 根据上传类型请求上传凭证，并据此更新配置和 OSS 客户端
     */
    private fun requestUploadToken(
        context: Context,
        fileType: String = UploadResultType.getCommodityImage()
    ): Observable<Pair<UploadTokenConfig, OSS>> {
        // A new config object per request keeps concurrent requests from mutating each other's
        // config.
        val selTokenConfig = UploadTokenConfig()
        // The results are stored before any subscriber sees them. Uploads use the emitted config
        // and client, not tokenConfig and ossClient, which another request may have replaced.
        return OssRepository.getUploadToken(fileType).map {
            tokenResult = it
            selTokenConfig.mUploadResultType = fileType
            selTokenConfig.updateConfig(it)
            uploadFileType = fileType
            tokenConfig = selTokenConfig
            val client = UploadUtils.createOssClient(context, selTokenConfig)
            ossClient = client
            selTokenConfig to client
        }
    }

    /**
     * 上传文件 ByteArray
     *
     * @param urls 文件地址集合，用于生成文件名
     * @param byteArrays 文件内容集合
     * @param listener 上传结果监听器
     */
    fun uploadByteArrays(
        context: Context,
        urls: List<String>,
        byteArrays: List<ByteArray>,
        listener: UploadListener,
        fileType: String = UploadResultType.getCommodityImage()
    ) {
        // 请求上传凭证
        val (config, client) = try {
            // blockingFirst waits on the calling thread. An error or an empty source throws, and
            // the catch turns that into a single failure for the whole batch.
            requestUploadToken(context, fileType).blockingFirst()
        } catch (e: Exception) {
            ErrorUtils.showError(e)
            // Index 0 with the full count tells the listener that nothing was uploaded.
            notifyFailure(0, byteArrays.size, listener)
            return
        }
        val uploadFileReqList = mutableListOf<UploadFileReq>()
        // urls is indexed in step with byteArrays, so it needs at least as many entries. A shorter
        // list throws IndexOutOfBoundsException here, outside the try.
        byteArrays.forEachIndexed { index, bytes ->
            val req = UploadFileReq(config)
            req.fileName = FileNameUtils.generateFileName(urls[index])
            req.setFileBytes(bytes)
            uploadFileReqList.add(req)
        }
        //执行上传
        uploadFilesSequentially(uploadFileReqList, listener, client)
    }


    /**
     * 上传文件集合
     *
     * @param filePaths 文件路径集合
     * @param listener 上传结果监听器
     */
    fun uploadFiles(
        context: Context,
        filePaths: List<String>,
        listener: UploadListener,
        fileType: String = UploadResultType.getCommodityImage(),
        orderId: Long? = null
    ) {
        //请求上传凭证
        requestUploadToken(context, fileType).subscribeOn(Schedulers.io())
            .subscribe({ (config, client) ->
                // The orderId is set on this request's config after the token arrives and before
                // requests are built, so every request below carries it.
                if (orderId != null) {
                    // This mutates only this request's config, not any earlier one.
                    config.orderId = orderId
                }
                val uploadFileReqList = mutableListOf<UploadFileReq>()
                filePaths.forEach { path ->
                    val req = UploadFileReq(config)
                    req.filePath = path
                    req.fileName = FileNameUtils.buildOssKey(path)
                    uploadFileReqList.add(req)
                }
                //执行上传
                uploadFilesSequentially(uploadFileReqList, listener, client)
            }, { e ->
                ErrorUtils.showError(e)
                // A failed token request reports index 0 and the full count, the same as
                // uploadByteArrays does.
                notifyFailure(0, filePaths.size, listener)
            })
    }

    /**
     * Puts each request synchronously on the current thread, in list order. index counts
     * successes, so it is the position of the file just uploaded, or of the file that failed. The
     * first exception ends the loop after one failure callback.
     */
    private fun uploadFilesSequentially(
        uploadFileReqList: MutableList<UploadFileReq>,
        listener: UploadListener,
        client: OSS
    ) {
        var index = 0
        for (req in uploadFileReqList) {
            // Bytes take precedence over filePath when both are set.
            val put: PutObjectRequest = if (req.getFileBytes() != null) {
                PutObjectRequest(
                    req.mUploadTokenConfig?.BUCKET_NAME,
                    req.fileKey,
                    req.getFileBytes()
                )
            } else {
                // 构造上传请求。
                PutObjectRequest(req.mUploadTokenConfig?.BUCKET_NAME, req.fileKey, req.filePath)
            }
            // Callback parameters and variables are attached only when the config carries
            // non-empty CALLBACKDATA, which JsonUtils turns into the parameter map.
            if (!req.mUploadTokenConfig?.CALLBACKDATA.isNullOrEmpty()) {
                val callbackParam = HashMap<String, String>()
                callbackParam.putAll(
                    JsonUtils.toMap(
                        req.mUploadTokenConfig?.CALLBACKDATA,
                    )
                )
                put.setCallbackParam(callbackParam)
                val callbackVars = HashMap<String, String?>()
                // Calling toString on a null chain yields the text "null", so missing fields are
                // sent as "null". x:data_json is the exception and is put as a real null.
                callbackVars.put("x:file_type", req.mCallBackData?.fileType.toString())
                callbackVars.put("x:oss_path", req.mCallBackData?.ossPath.toString())
                callbackVars.put("x:company_id", req.mCallBackData?.companyId.toString())
                callbackVars.put("x:data_json", req.mCallBackData?.dataJson)
                callbackVars.put("x:file_name", req.mCallBackData?.fileName.toString())
                callbackVars.put(
                    "x:request_source",
                    (req.mCallBackData?.requestSource).toString()
                )
                put.setCallbackVars(callbackVars)
            }
            try {
                // 同步上传
                client.putObject(put)
                // 处理上传成功逻辑
                val ossPath = req.mCallBackData?.ossPath ?: ""
                OSSLog.logInfo(ossPath)
                notifyFileUploaded(ossPath, index, uploadFileReqList.size, listener)
                index++
            } catch (e: Exception) {
                // 处理上传失败逻辑
                tag
                notifyFailure(index, uploadFileReqList.size, listener)
                break
            }
        }
    }

    /**
     * 文件上传结果
     */
    interface UploadListener {
        /**
         * index is zero-based, and allCount is the size of the batch.
         */
        fun onFileUploaded(path: String, index: Int, allCount: Int)
        /**
         * index is the position of the file that failed, or 0 when no token was obtained.
         */
        fun onUploadFailed(index: Int, allCount: Int)
    }

    private fun notifyFailure(index: Int, allCount: Int, listener: UploadListener) {
        mainHandler.post {
            listener.onUploadFailed(index, allCount)
        }
    }

    private fun notifyFileUploaded(path: String, index: Int, allCount: Int, listener: UploadListener) {
        mainHandler.post {
            listener.onFileUploaded(path, index, allCount)
        }
    }
}
