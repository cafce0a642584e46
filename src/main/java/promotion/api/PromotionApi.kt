/*
 * Declares the promotion service endpoints as a Retrofit interface. Retrofit generates the
 * implementation, and each method returns an RxJava Observable that sends its request once
 * subscribed. GET calls take a string map that becomes query parameters, while POST calls send a
 * request object as the body, encoded by the converter the Retrofit instance uses. Paths have no
 * leading slash, so Retrofit resolves them relative to the base URL and keeps its path.
 */
package promotion.api

import com.kotlin.base.data.protocol.BaseResp
import com.kotlin.base.data.protocol.goods.ShareGoodsInfoReq
import com.kotlin.base.data.protocol.goods.ShareGoodsInfoResp
import com.kotlin.marketing.data.protocol.HomePageInfo
import com.kotlin.marketing.data.protocol.client.ClientInteractionsListReq
import com.kotlin.marketing.data.protocol.client.ClientInteractionsListResp
import com.kotlin.marketing.data.protocol.client.CommonClientRep
import com.kotlin.marketing.data.protocol.client.FollowLogSaveReq
import com.kotlin.marketing.data.protocol.client.InteractionLogsResp
import com.kotlin.marketing.data.protocol.client.PhoneLogSaveReq
import com.kotlin.marketing.data.protocol.client.TransactionResp
import com.kotlin.marketing.data.protocol.company.CompanyClientInfo
import com.kotlin.marketing.data.protocol.goods.ShareGoodsClientsInfo
import com.kotlin.marketing.data.protocol.goods.ShareGoodsStaffsInfo
import io.reactivex.rxjava3.core.Observable
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.QueryMap

interface PromotionApi {

    /**
     * Every call returns Observable wrapping BaseResp, so callers must check the response envelope as
     * well as transport errors.
     */
    @POST("web/promotion-srv/v0/goods/list")
    fun listShareGoods(@Body shareGoodsInfoReq: ShareGoodsInfoReq): Observable<BaseResp<ShareGoodsInfoResp>>

    /**
     * Each map entry becomes one query parameter, URL-encoded by Retrofit; an empty map sends
     * none.
     */
    @GET("web/promotion-srv/v0/client/transactions")
    fun listTransactions(@QueryMap params: Map<String, String>): Observable<BaseResp<TransactionResp>>

    /**
     * Fetched by POST with a body, as listShareGoods is; every other list call here uses GET with
     * a query map.
     */
    @POST("web/promotion-srv/v0/client/interactions")
    fun listInteractions(@Body clientInteractionsListReq: ClientInteractionsListReq): Observable<BaseResp<ClientInteractionsListResp>>

    @GET("web/promotion-srv/v0/company/clients")
    fun listCompanyClients(@QueryMap params: Map<String, String>): Observable<BaseResp<CompanyClientInfo>>

    /**
     * Takes no parameters, so each call sends the same request.
     */
    @GET("web/promotion-srv/v0/promotion/homepage")
    fun getHomePage(): Observable<BaseResp<HomePageInfo>>

    /**
     * saveFollowLog and savePhoneLog return the same CommonClientRep type, so one handler can
     * cover both saves.
     */
    @POST("web/promotion-srv/v0/client/saveFollowLog")
    fun saveFollowLog(@Body followLogSaveReq: FollowLogSaveReq): Observable<BaseResp<CommonClientRep>>

    @GET("web/promotion-srv/v0/goods/staffs")
    fun listShareStaffs(@QueryMap params: Map<String, String>): Observable<BaseResp<ShareGoodsStaffsInfo>>

    @GET("web/promotion-srv/v0/goods/clients")
    fun listShareGoodsClients(@QueryMap params: Map<String, String>): Observable<BaseResp<ShareGoodsClientsInfo>>

    @POST("web/promotion-srv/v0/client/savePhoneLog")
    fun savePhoneLog(@Body phoneLogSaveReq: PhoneLogSaveReq): Observable<BaseResp<CommonClientRep>>

    @GET("web/promotion-srv/v0/client/interactionLogs")
    fun listInteractionLogs(@QueryMap params: Map<String, String>): Observable<BaseResp<InteractionLogsResp>>

}
