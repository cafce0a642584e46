/*
 * Builds promotion-service requests for client, company, goods-share, homepage and transaction
 * data. Each method forwards its argument unchanged to the matching method of the imported
 * PromotionApi, aliased here as PromotionRespApi. Every method calls
 * RetrofitFactory.getInstance().create(...) anew and returns whatever that API method returns, so
 * the caller decides when and how the result is consumed. The class holds no state and has an
 * empty @Inject constructor, so Dagger can build it without any module.
 */
package com.kotlin.marketing.data.respository

import com.kotlin.base.data.net.RetrofitFactory
import com.kotlin.marketing.data.protocol.client.ClientInteractionsListReq
import com.kotlin.marketing.data.protocol.client.FollowLogSaveReq
import com.kotlin.marketing.data.protocol.client.PhoneLogSaveReq

import javax.inject.Inject

import promotion.api.PromotionApi as PromotionRespApi

class ClientRepository @Inject constructor(){

    /**
     * Query maps are handed over exactly as given; this class adds no paging or default keys of
     * its own.
     */
    fun fetchInteractionLogs(params: Map<String, String>) =
            RetrofitFactory.getInstance().create(PromotionRespApi::class.java).listInteractionLogs(params)

    fun fetchCompanyClients(params: Map<String, String>) =
            RetrofitFactory.getInstance().create(PromotionRespApi::class.java).listCompanyClients(params)

    fun fetchHomePage() =
            RetrofitFactory.getInstance().create(PromotionRespApi::class.java).getHomePage()

    fun fetchShareGoodsClients(params: Map<String, String>) =
            RetrofitFactory.getInstance().create(PromotionRespApi::class.java).listShareGoodsClients(params)

    fun fetchShareGoodsStaffs(params: Map<String, String>) =
            RetrofitFactory.getInstance().create(PromotionRespApi::class.java).listShareStaffs(params)

    fun fetchTransactions(params: Map<String, String>) =
            RetrofitFactory.getInstance().create(PromotionRespApi::class.java).listTransactions(params)

    fun fetchClientInteractions(clientInteractionsListReq: ClientInteractionsListReq) =
            RetrofitFactory.getInstance().create(PromotionRespApi::class.java).listInteractions(clientInteractionsListReq)

    fun saveFollowLog(followLogSaveReq: FollowLogSaveReq) =
            RetrofitFactory.getInstance().create(PromotionRespApi::class.java).saveFollowLog(followLogSaveReq)

    fun savePhoneLog(phoneLogSaveReq: PhoneLogSaveReq) =
            RetrofitFactory.getInstance().create(PromotionRespApi::class.java).savePhoneLog(phoneLogSaveReq)

}
