/*
 * Retrofit call that requests an upload token, which arrives as a plain String inside BaseResp.
 */
package app.api3

import com.kotlin.base.data.protocol.BaseResp
import io.reactivex.rxjava3.core.Observable
import retrofit2.http.POST

interface UploadTokenApi {
    @POST("common/getUploadToken")
    fun getUploadToken(): Observable<BaseResp<String>>
}
