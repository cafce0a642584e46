/*
 * Declares Retrofit endpoints for supplier records: fetch, detail, create, update, list, batch
 * status change and tag deletion. Every call returns an RxJava Observable wrapping BaseResp, so no
 * request is sent until something subscribes. Relative paths are resolved against the Retrofit
 * base URL.
 */
package supplier.api

import com.kotlin.base.data.protocol.BaseResp
import com.kotlin.base.data.protocol.tag.TagBean
import com.kotlin.suppliercenter.data.protocol.client.Client
import com.kotlin.suppliercenter.data.protocol.client.ClientListInfo
import com.kotlin.suppliercenter.data.protocol.client.UpdateClientStatusInBatchesResult
import com.kotlin.suppliercenter.data.protocol.client.UpdateClientStatusRequest
import io.reactivex.rxjava3.core.Observable
import retrofit2.http.Body
import retrofit2.http.DELETE
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.Path
import retrofit2.http.QueryMap
import retrofit2.http.Url

/**
 * @description 客户端接口
 */
interface ClientApi {
    @GET("web/ucenter-srv/v0/supplier/get/{clientId}")
    fun getClient(
        @Path(value = "clientId")
        clientId: String
    ): Observable<BaseResp<Client>>

    @POST("web/ucenter-srv/v0/supplier/create")
    fun createClient(@Body client: Client): Observable<BaseResp<Client>>

    @GET("web/ucenter-srv/v0/supplier/detail/{clientId}")
    fun getClientDetail(@Path("clientId") clientId: String): Observable<BaseResp<Client>>

    /**
     * Takes the id as a Long, while the get and detail calls take a String, so callers must
     * convert accordingly.
     */
    @POST("web/ucenter-srv/v0/supplier/update/{clientId}")
    fun updateClient(
        @Path(value = "clientId") clientId: Long,
        @Body client: Client
    ): Observable<BaseResp<Client>>

    /**
     * The endpoint comes from the url argument rather than an annotation, and each map entry is
     * added as a query parameter, so one method can serve different list paths.
     */
    @GET
    fun getClientListByUrl(
        @Url url: String,
        @QueryMap params: Map<String, String>,
    ): Observable<BaseResp<ClientListInfo>>

    @POST("web/ucenter-srv/v0/supplier/batchUpdateStatus")
    fun updateClientStatusInBatches(
        @Body request: UpdateClientStatusRequest
    ): Observable<BaseResp<UpdateClientStatusInBatchesResult>>

    /**
     * Deletes a supplier tag by id and receives a TagBean in the response.
     */
    @DELETE("web/ucenter-srv/v0/supplier/tag/{tagId}")
    fun deleteTag(@Path("tagId") tagId: String): Observable<BaseResp<TagBean>>
}
