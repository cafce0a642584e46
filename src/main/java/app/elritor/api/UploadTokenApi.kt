/*
 * Retrofit interface with a single bodiless POST that returns the upload token as a String inside
 * BaseResp.
 */
package app.elritor.api

import com.kotlin.base.data.protocol.BaseResp
import io.reactivex.rxjava3.core.Observable
import retrofit2.http.POST

/**
 * 获取上传token
 */
interface UploadTokenApi {

    @POST("common/getUploadToken")
    fun getUploadToken(): Observable<BaseResp<String>>
}
