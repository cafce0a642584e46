/*
 * Declares the promotion-service calls as RxJava 3 Observables, each emitting one response type,
 * and keeps the service's relative endpoint paths as string constants. Query-style calls take a
 * String-to-String map, while the two saves and the interaction list take a request object.
 */
package com.kotlin.marketing.service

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

interface PromotionApi {

    /**
     * Every path is BASE_PATH plus a version segment, so HOMEPAGE_PATH becomes
     * web/promotion-srv/v0/promotion/homepage; changing BASE_PATH moves all of them together.
     */
    companion object{
       const val BASE_PATH = "web/promotion-srv/"
        /**
         * Templates built only from other const values stay compile-time constants, so these
         * strings may appear in annotation arguments.
         */
        const val HOMEPAGE_PATH = "${BASE_PATH}v0/promotion/homepage"
        const val COMPANY_CLIENTS_PATH = "${BASE_PATH}v0/company/clients"
        const val GOODS_LIST_PATH = "${BASE_PATH}v0/goods/list"
        const val GOODS_STAFFS_PATH = "${BASE_PATH}v0/goods/staffs"
        const val GOODS_CLIENTS_PATH = "${BASE_PATH}v0/goods/clients"
        const val CLIENT_INTERACTIONS_PATH = "${BASE_PATH}v0/client/interactions"
        const val CLIENT_INTERACTION_LOGS_PATH = "${BASE_PATH}v0/client/interactionLogs"
        const val SAVE_FOLLOW_LOG_PATH = "${BASE_PATH}v0/client/saveFollowLog"
        const val SAVE_PHONE_LOG_PATH = "${BASE_PATH}v0/client/savePhoneLog"
        const val TRANSACTIONS_PATH = "${BASE_PATH}v0/client/transactions"
    }

    /**
     * Both save calls reply with the same CommonClientRep type.
     */
    fun saveFollowLog(followLogSaveReq: FollowLogSaveReq): Observable<CommonClientRep>

    fun savePhoneLog(phoneLogSaveReq: PhoneLogSaveReq): Observable<CommonClientRep>

     /**
      * The map entries are the only inputs, and both keys and values must be non-null Strings.
      */
     fun listInteractionLogs(params: Map<String, String>): Observable<InteractionLogsResp>

    fun listCompanyClients(params: Map<String, String>): Observable<CompanyClientInfo>

    fun getHomePage(): Observable<HomePageInfo>

    fun listShareGoodsClients(params: Map<String, String>): Observable<ShareGoodsClientsInfo>

    fun listShareStaffs(params: Map<String, String>): Observable<ShareGoodsStaffsInfo>

    fun listTransactions(params: Map<String, String>): Observable<TransactionResp>

    /**
     * Unlike the other list calls, this one takes a typed request object instead of a map.
     */
    fun listInteractions(clientInteractionsListReq: ClientInteractionsListReq): Observable<ClientInteractionsListResp>
}
