/*
 * Retrofit service that fetches authorization elements for a page, returned as an RxJava
 * Observable wrapping BaseResp.
 */
package app.network.api

import com.kotlin.base.data.protocol.BaseResp
import com.kotlin.base.data.protocol.authorization.AuthorizationElements
import io.reactivex.rxjava3.core.Observable
import retrofit2.http.GET
import retrofit2.http.Query

interface AuthorizationApi {

    /**
     * Relative to the Retrofit base URL; page is sent as a query parameter.
     */
    @GET("web/ucenter-srv/v0/auth/elements")
    fun queryAuthorizationElements(@Query("page") page: String): Observable<BaseResp<AuthorizationElements>>
}
