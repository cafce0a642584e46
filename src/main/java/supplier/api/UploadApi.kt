/*
 * Retrofit call that POSTs with no body and returns an upload token string wrapped in BaseResp.
 */
package supplier.api

import com.kotlin.base.data.protocol.BaseResp
import io.reactivex.rxjava3.core.Observable
import retrofit2.http.POST

interface UploadApi {

    @POST("common/getUploadToken")
    fun getUploadToken(): Observable<BaseResp<String>>
}
