/*
 * Retrofit interface for client records. Each method maps to one ucenter-srv HTTP endpoint and
 * returns an RxJava Observable wrapping a BaseResp, so a request is sent only on subscription. It
 * covers client detail and lookup, create, update, merge, tag deletion, batch status changes, and
 * a per-user address list with read, save and delete. Paths beginning with "/" resolve against the
 * host root and drop any path in the base URL, while the others resolve relative to it.
 * updateClient takes its id as a Long, while the other client ids are Strings.
 */
package app.elritor.api

import com.kotlin.base.data.protocol.BaseResp
import com.kotlin.base.data.protocol.tag.TagBean
import com.kotlin.base.data.protocol.user.Address
import com.kotlin.elritor.data.protocol.client.Client
import com.kotlin.elritor.data.protocol.client.ClientListInfo
import com.kotlin.elritor.data.protocol.request.UpdateClientStatusRequest
import com.kotlin.elritor.data.protocol.response.GetAddressListResult
import com.kotlin.elritor.data.protocol.response.UpdateClientStatusInBatchesResult
import io.reactivex.rxjava3.core.Observable
import retrofit2.http.Body
import retrofit2.http.DELETE
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.Path
import retrofit2.http.Query
import retrofit2.http.QueryMap
import retrofit2.http.Url

/**
 * 客户详情页面api
 */
interface ClientApi {

    /**
     * 获取客户详情
     */
    @GET("web/ucenter-srv/v0/client/detail/{clientId}")
    fun getClientDetail(@Path("clientId") clientId: String):Observable<BaseResp<Client>>

    @GET
    fun getClientListByUrl(@Url url:String, @QueryMap params: Map<String, String>): Observable<BaseResp<ClientListInfo>>

    /**
     * tagId is substituted into the path, and Retrofit URL-encodes it by default.
     */
    @DELETE("web/ucenter-srv/v0/client/tag/{tagId}")
    fun deleteClientTag(@Path("tagId") tagId:String): Observable<BaseResp<TagBean>>

    /**
     * 获取客户信息
     */
    @GET("web/ucenter-srv/v0/client/get/{clientId}")
    fun getClientInfo(@Path("clientId") clientId: String):Observable<BaseResp<Client>>

    /**
     * 合并客户
     */
    @POST("web/ucenter-srv/v0/client/merge")
    fun mergeClient(@Body client: Client):Observable<BaseResp<Client>>

    /**
     * 创建客户
     */
    @POST("web/ucenter-srv/v0/client/create")
    fun createClient(@Body client: Client):Observable<BaseResp<Client>>

    /**
     * 更新客户
     */
    @POST("web/ucenter-srv/v1/client/update/{clientId}")
    fun updateClient(@Path("clientId") clientId: Long,@Body client: Client):Observable<BaseResp<Client>>


    /**
     * 获取多地址列表
     */
    @GET("/web/ucenter-srv/v0/client/addressList")
    fun getAddressList(@Query("userId")userId: String): Observable<BaseResp<GetAddressListResult>>

    /**
     * 获取地址信息
     */
    @GET("/web/ucenter-srv/v0/client/addressInfo")
    fun getAddressInfo(@Query("userId")userId: String,
                       @Query("addressId")addressId: String): Observable<BaseResp<Address>>

    /**
     * 添加多地址
     */
    @POST("/web/ucenter-srv/v0/client/saveAddress")
    fun saveAddress(@Body address: Address): Observable<BaseResp<Any>>
    /**
     * 删除多地址
     */
    @DELETE("/web/ucenter-srv/v0/client/deleteAddress")
    fun deleteAddress(@Query("userId")userId: String,
    @Query("addressId")addressId: String): Observable<BaseResp<Any>>

    /**
     * The request object is sent as the POST body, serialized by the Retrofit converter, and the
     * per-batch outcome comes back in the result type.
     */
    @POST("web/ucenter-srv/v0/client/batchUpdateStatus")
    fun updateClientStatusInBatches(@Body request: UpdateClientStatusRequest): Observable<BaseResp<UpdateClientStatusInBatchesResult>>
}
