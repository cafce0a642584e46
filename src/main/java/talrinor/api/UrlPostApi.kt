/*
 * Posts with no body to a caller-given URL and decodes the reply as BaseResp<Any>.
 */
package talrinor.api

import com.kotlin.base.data.protocol.BaseResp

import io.reactivex.rxjava3.core.Observable

import retrofit2.http.POST
import retrofit2.http.Url

interface UrlPostApi {
    @POST
    fun postUrl(@Url url:String): Observable<BaseResp<Any>>
}
