/*
 * Retrofit declarations for verification images, login, registration and device binding. Every
 * method takes its address from the caller through @Url, so no endpoint path is fixed in this
 * interface. The later calls also accept a header map, which Retrofit adds to that one request
 * only. This lets callers attach per-call headers next to the body.
 */
package app.api3

import com.kotlin.base.data.protocol.BaseResp
import com.kotlin.usercenter.data.protocol.login.DeviceBindReq
import com.kotlin.usercenter.data.protocol.login.LoginInfo
import com.kotlin.usercenter.data.protocol.login.LoginReq
import com.kotlin.usercenter.data.protocol.login.RegisterInfoReq
import com.kotlin.usercenter.data.protocol.login.RegisterReq
import com.kotlin.usercenter.data.protocol.login.VerifyImgInfo
import io.reactivex.rxjava3.core.Observable
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.HeaderMap
import retrofit2.http.POST
import retrofit2.http.Query
import retrofit2.http.Url

interface LoginApi {
    @GET
    fun getVerifyImage(@Url url: String): Observable<BaseResp<VerifyImgInfo>>

    /**
     * Sends no body; the mode number is appended to the given url as a mode query parameter.
     */
    @POST
    fun loginByMode(@Url url: String, @Query("mode") mode: Int): Observable<BaseResp<LoginInfo>>

    @POST
    fun login(@Url url: String, @Body loginReq: LoginReq): Observable<BaseResp<LoginInfo>>

    /**
     * Differs from login only by the extra per-request headers.
     */
    @POST
    fun loginWithHeaders(
        @HeaderMap headers: Map<String, String>,
        @Url url: String,
        @Body loginReq: LoginReq
    ): Observable<BaseResp<LoginInfo>>

    @POST
    fun register(
        @HeaderMap headers: Map<String, String>,
        @Url url: String,
        @Body registerReq: RegisterReq
    ): Observable<BaseResp<LoginInfo>>

    @POST
    fun submitRegisterInfo(
        @HeaderMap map: Map<String, String>,
        @Url url: String,
        @Body registerInfoReq: RegisterInfoReq
    ): Observable<BaseResp<LoginInfo>>

    @POST
    fun bindDevice(
        @HeaderMap map: Map<String, String>,
        @Url url: String,
        @Body loginInfoBean: DeviceBindReq
    ): Observable<BaseResp<LoginInfo>>
}
