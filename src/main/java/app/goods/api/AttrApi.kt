/*
 * Declares Retrofit calls to save, fetch and list attributes. Each returns an RxJava Observable
 * wrapping the BaseResp envelope, and the request is sent only when that Observable is subscribed.
 */
package app.goods.api

import com.kotlin.base.data.protocol.BaseResp
import com.kotlin.goodscenter.data.protocol.AttrBean
import com.kotlin.goodscenter.data.protocol.AttrBeanInfo
import com.kotlin.goodscenter.data.protocol.AttrBeanReq

import io.reactivex.rxjava3.core.Observable

import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.Query
import retrofit2.http.Url

interface AttrApi {
    @POST("web/goods-srv/v1/Attr/Save")
    fun saveAttr(@Body attrBean: AttrBeanReq): Observable<BaseResp<AttrBean>>

    @POST
    fun saveAttrByUrl(@Url url: String, @Body attrBeanReq: AttrBeanReq): Observable<BaseResp<AttrBean>>

    @GET("web/goods-srv/v1/Attr/Get")
    fun commonGetAttrDetail(@Query("attrId") attrId: Long? = null): Observable<BaseResp<AttrBean>>

    @GET("web/goods-srv/v1/Attr/GetList")
    fun getAttrList(): Observable<BaseResp<AttrBeanInfo>>
}
