package com.kotlin.marketing

import app.elritor.ClientServiceImpl
import com.kotlin.base.common.BaseApplication
import com.kotlin.base.rx.BaseException
import com.kotlin.base.utils.JsonUtils2
import com.kotlin.clientcenter.StandInSession
import com.kotlin.clientcenter.StandInSession.await
import com.kotlin.elritor.data.protocol.client.Client
import com.kotlin.marketing.data.protocol.client.ClientInteractionsListReq
import com.kotlin.marketing.data.protocol.client.FollowLogSaveReq
import com.kotlin.marketing.data.protocol.client.InteractionActionType
import com.kotlin.marketing.data.protocol.client.InteractionLogsReq
import com.kotlin.marketing.data.protocol.client.InteractionModeType
import com.kotlin.marketing.data.protocol.client.PhoneLogSaveReq
import com.kotlin.marketing.data.protocol.company.CompanyClientReq
import com.kotlin.marketing.data.respository.ClientRepository
import marketingimpl.ClientService
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import server.StubServer
import com.kotlin.elritor.data.respository.ClientRepository as ElritorClientRepository

/**
 * The marketing service (PromotionApi, as MarketingPresenter calls it) against the stand-in
 * server: follow-up and phone logs are kept per client and listed back, and the homepage figures
 * count them. The marketing screens wait for their component (see excluded-sources.txt).
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = BaseApplication::class)
class PromotionServiceTest {

    private val clients = ClientServiceImpl().apply { repository = ElritorClientRepository() }
    private val promotion = ClientService().apply { repository = ClientRepository() }

    @Before
    fun login() = StandInSession.start()

    @After
    fun stop() = StubServer.stop()

    @Test
    fun followUpAndPhoneLogsAreKeptAndCounted() {
        val id = clients.createClient(Client(companyName = "东街超市", name = "王五", mobile = "13900000001", status = "T"))
            .await().clientId!!
        clients.createClient(Client(companyName = "西街超市", name = "赵六", mobile = "13900000002", status = "T")).await()

        promotion.savePhoneLog(PhoneLogSaveReq(id, "13900000001")).await()
        promotion.saveFollowLog(FollowLogSaveReq(id, listOf("https://oss.stand-in/a.jpg"), "送样品", listOf("意向"))).await()
        // a follow-up needs words or pictures
        val empty = runCatching { promotion.saveFollowLog(FollowLogSaveReq(id)).await() }.exceptionOrNull()
        assertTrue((empty as BaseException).msg.contains("跟进"))

        val params = JsonUtils2.toMap(InteractionLogsReq(clientId = id, mode = InteractionModeType.CONTACT.value))
        val logs = promotion.listInteractionLogs(params).await().logs
        assertEquals(listOf(InteractionActionType.Follow.key, InteractionActionType.Phone.key), logs.map { it.actionType })
        assertEquals("送样品", logs[0].detail!!.follow!!.remark)
        assertEquals(listOf("意向"), logs[0].detail!!.follow!!.tags!!.map { it.name })
        assertEquals("13900000001", logs[1].detail!!.phone!!.phoneNumber)

        val last = promotion.listInteractions(ClientInteractionsListReq(listOf(id))).await().clients!![id.toString()]!!
        assertEquals(InteractionActionType.Follow.key, last.actionType)

        // two clients, one of them contacted, by one member of staff
        val home = promotion.getHomePage().await()
        assertEquals(2L, home.client!!.total)
        assertEquals(1L, home.client!!.clients)
        assertEquals(1L, home.client!!.staffs)
        val company = promotion.listCompanyClients(JsonUtils2.toMap(CompanyClientReq(keyword = "东街"))).await()
        assertEquals(listOf("东街超市"), company.clients!!.map { it.companyName })
        assertEquals(2, company.total!!.clients)
    }
}
