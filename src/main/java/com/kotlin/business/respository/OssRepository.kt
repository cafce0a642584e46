/*
 * Obtains upload credentials and storage-space information through StockApi, with applySchedulers
 * applied to both calls. The API proxy is built once, when the object is first used, and shared by
 * both methods.
 */
package com.kotlin.business.respository

import com.kotlin.base.data.net.RetrofitFactory
import com.kotlin.base.data.protocol.upload.CommonAliOssSpaceReq
import com.kotlin.base.data.protocol.upload.CommonAliOssSpaceResp
import com.kotlin.base.data.protocol.upload.UploadTokenResult
import com.kotlin.base.ext.applySchedulers
import io.reactivex.rxjava3.core.Observable
import talrinor.api.StockApi

/**
 * oss相关
 */
object OssRepository {

    private val api = RetrofitFactory.instance.create(StockApi::class.java)


    /**
     * 获取上传身份
     */
    fun getUploadToken(fileType: String): Observable<UploadTokenResult> {
        // fileType is forwarded as the only argument; the result type is UploadTokenResult rather
        // than a BaseResp.
        return api.assumeUploadRole(fileType).applySchedulers()
    }

    /**
     * 获取oss资源大小信息
     */
    fun getOssSpace(commonAliOssSpaceReq: CommonAliOssSpaceReq): Observable<CommonAliOssSpaceResp> {
        // The request object is sent unchanged, and the result is CommonAliOssSpaceResp.
        return api.checkStoreSpace(commonAliOssSpaceReq).applySchedulers()
    }
}
