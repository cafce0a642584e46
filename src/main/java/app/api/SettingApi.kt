/*
 * Fetches settings from caller-supplied URLs with GET or POST, each mapped to SettingOriginalInfo
 * in a BaseResp wrapper. Retrofit's @Url takes an absolute URL as it is and resolves a relative
 * one against the base URL.
 */
package app.api

import com.kotlin.base.data.protocol.BaseResp
import com.kotlin.base.data.protocol.setting.SettingOriginalInfo
import com.kotlin.altaria.data.protocol.SettingInfoReq

import io.reactivex.rxjava3.core.Observable

import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.Query
import retrofit2.http.Url

/**
 * The two POST methods have the same signature and annotations, so they behave alike.
 */
interface SettingApi {

    /**
     * get请求通过完整url获取数据
     */
    @GET
    fun getSettingByUrl(@Url url: String): Observable<BaseResp<SettingOriginalInfo>>

    /**
     * get请求通过完整url传入cardNo获取数据
     */
    @GET
    fun getSettingByCardNo(@Url url: String, @Query("cardNo") param: String): Observable<BaseResp<SettingOriginalInfo>>

    /**
     * post请求通过完整url获取数据
     */
    @POST
    fun postSettingByUrl(@Url url: String, @Body param: SettingInfoReq): Observable<BaseResp<SettingOriginalInfo>>


    /**
     * post请求通过路径 path 和 参数 param 获取数据
     */
    @POST
    fun postSettingByPath(@Url path: String, @Body param: SettingInfoReq): Observable<BaseResp<SettingOriginalInfo>>
}
