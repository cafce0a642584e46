/*
 * Fetches a cart info list from a URL the caller supplies, adding each params entry as a query
 * parameter.
 */
package app.goods.api

import com.kotlin.base.data.protocol.BaseResp
import com.kotlin.goodscenter.data.protocol.CartInfoListBean

import io.reactivex.rxjava3.core.Observable

import retrofit2.http.GET
import retrofit2.http.QueryMap
import retrofit2.http.Url

interface CartInfoApi {
    @GET
    fun getCartInfoListByUrl(@Url url: String, @QueryMap params: Map<String, String>): Observable<BaseResp<CartInfoListBean>>
}
