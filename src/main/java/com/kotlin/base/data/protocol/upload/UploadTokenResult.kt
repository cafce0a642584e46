package com.kotlin.base.data.protocol.upload

import java.io.Serializable

/**
 * 请求上传token 返回的对象 UploadTokenResult
 * @property dir 返回的上传任务的 OSS dir
 * @property domainName 域名
 * @property callbackData 用于回调请求的 data
 */
data class UploadTokenResult(
        var bucket:String? = null,
        var credentials: UploadCredentials? = null,
        var dir:String? = null,
        var endPoint:String? = null,
        var domainName:String? = null,
        var callbackData:String? =null,
        ): Serializable
