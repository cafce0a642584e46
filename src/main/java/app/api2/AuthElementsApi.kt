/*
 * Retrofit endpoint that fetches authorization elements as an RxJava Observable wrapping BaseResp.
 */
package app.api2

import com.kotlin.base.data.protocol.BaseResp
import com.kotlin.business.data.network.response.GetAuthorizationElementsResult
import io.reactivex.rxjava3.core.Observable
import retrofit2.http.GET
import retrofit2.http.Query

interface AuthElementsApi {
    /**
     * Both query values default to null, and Retrofit leaves out null query parameters, so a call
     * with no arguments sends no query string.
     */
    @GET("web/ucenter-srv/v1/auth/elements")
    fun getAuthElements(@Query("pages") pages: String? = null, @Query("md5") md5: String? = null): Observable<BaseResp<GetAuthorizationElementsResult>>
}
