package com.kotlin.base.data.protocol.upload

import java.io.Serializable

/**
 * 上传到 OSS 所需的配置，可由 UploadTokenResult 更新
 * @property mUploadResultType 资源类型 参考 UploadResultType
 * @property goodsId 商品ID
 * @property orderId 订单ID
 * @property OSS_DIR 上传到 OSS 的目录
 * @property DOMMAME 域名
 */
class UploadTokenConfig(var mUploadResultType: String = UploadResultType.getCommodityImage(),
                        var goodsId: String? = null,
                        var orderId: Long? = null,
                        var BUCKET_NAME: String? = null,
                        var OSS_ENDPOINT: String? = null,
                        var OSS_ACCESS_KEY_ID: String? = null,
                        var OSS_ACCESS_KEY_SECRET: String? = null,
                        var OSS_SECURITY_TOKEN: String? = null,
                        var OSS_DIR: String? = null,
                        var DOMMAME: String? = null,
                        var CALLBACKDATA: String? = null
)  : Serializable {

    /**
     * updateConfig never changes this, so it keeps this default.
     */
    var LOCATION_CONSTRAINT: String? = "oss-cn-chengdu"

    fun updateConfig(result: UploadTokenResult? = null) {
        // A safe-call toString() keeps a null result or field as null for the credentials
        // and for BUCKET_NAME, OSS_ENDPOINT and OSS_DIR.
        this.BUCKET_NAME = result?.bucket?.toString()
        this.OSS_ENDPOINT = result?.endPoint?.toString()
        this.OSS_ACCESS_KEY_ID = result?.credentials?.accessKeyId?.toString()
        this.OSS_ACCESS_KEY_SECRET = result?.credentials?.accessKeySecret?.toString()
        this.OSS_SECURITY_TOKEN = result?.credentials?.securityToken?.toString()
        this.OSS_DIR = result?.dir?.toString()
        // These two are assigned directly and likewise become real null.
        this.DOMMAME = result?.domainName
        this.CALLBACKDATA = result?.callbackData

    }

}
