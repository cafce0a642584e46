/*
 * Implements PromotionApi by forwarding each call, with the same argument, to one ClientRepository
 * method. The repository's Observable then goes through flatMapBaseResp. The class adds no
 * caching, retries or checks of its own. Its one piece of state is the field-injected repository.
 * It is set when Dagger provides the instance; an instance built by calling the constructor
 * directly fails on first use with UninitializedPropertyAccessException.
 */
package marketingimpl

import com.kotlin.base.ext.flatMapBaseResp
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
import com.kotlin.marketing.data.respository.ClientRepository
import com.kotlin.marketing.service.PromotionApi
import io.reactivex.rxjava3.core.Observable
import javax.inject.Inject

/**
 * 营销服务: the PromotionApi the marketing presenters call, over ClientRepository's promotion-srv
 * requests; each answer is unwrapped from its BaseResp.
 */
class ClientService @Inject constructor() : PromotionApi {

    @Inject
    lateinit var repository: ClientRepository

    /**
     * Save calls pass the request object straight through; the result type CommonClientRep comes
     * from the repository.
     */
    override fun saveFollowLog(followLogSaveReq: FollowLogSaveReq): Observable<CommonClientRep> =
        repository.saveFollowLog(followLogSaveReq).flatMapBaseResp()

    override fun savePhoneLog(phoneLogSaveReq: PhoneLogSaveReq): Observable<CommonClientRep> =
        repository.savePhoneLog(phoneLogSaveReq).flatMapBaseResp()

    /**
     * List calls pass the query map unchanged, so paging and filter keys are whatever the
     * presenter puts in.
     */
    override fun listInteractionLogs(params: Map<String, String>): Observable<InteractionLogsResp> =
        repository.fetchInteractionLogs(params).flatMapBaseResp()

    override fun listCompanyClients(params: Map<String, String>): Observable<CompanyClientInfo> =
        repository.fetchCompanyClients(params).flatMapBaseResp()

    override fun getHomePage(): Observable<HomePageInfo> = repository.fetchHomePage().flatMapBaseResp()

    override fun listShareGoodsClients(params: Map<String, String>): Observable<ShareGoodsClientsInfo> =
        repository.fetchShareGoodsClients(params).flatMapBaseResp()

    /**
     * Maps to fetchShareGoodsStaffs, not a method named after listShareStaffs.
     */
    override fun listShareStaffs(params: Map<String, String>): Observable<ShareGoodsStaffsInfo> =
        repository.fetchShareGoodsStaffs(params).flatMapBaseResp()

    override fun listTransactions(params: Map<String, String>): Observable<TransactionResp> =
        repository.fetchTransactions(params).flatMapBaseResp()

    /**
     * Maps to fetchClientInteractions and takes a request object instead of a map.
     */
    override fun listInteractions(clientInteractionsListReq: ClientInteractionsListReq): Observable<ClientInteractionsListResp> =
        repository.fetchClientInteractions(clientInteractionsListReq).flatMapBaseResp()
}
