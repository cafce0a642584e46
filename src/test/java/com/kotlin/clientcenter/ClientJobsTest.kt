package com.kotlin.clientcenter

import app.elritor.ClientServiceImpl
import app.service.impl.FinanceServiceImpl
import com.kotlin.base.common.BaseApplication
import com.kotlin.base.rx.BaseException
import com.kotlin.base.utils.JsonUtils2
import com.kotlin.business.data.finance.BatchReceiptReq
import com.kotlin.business.data.finance.base.CommonFinanceListReq
import com.kotlin.business.data.finance.receipt.FinanceQuickReceiptReq
import com.kotlin.business.respository.FinanceRepository
import com.kotlin.clientcenter.StandInSession.await
import com.kotlin.clientcenter.service.ClientApi
import com.kotlin.elritor.data.protocol.client.Client
import com.kotlin.elritor.data.protocol.client.ClientListReq
import com.kotlin.elritor.data.respository.ClientRepository
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import server.StubServer

/** J34-J36: the client list, adding and editing a client, its detail with receipts and balance. */
@RunWith(RobolectricTestRunner::class)
@Config(application = BaseApplication::class)
class ClientJobsTest {

    private val clients = ClientServiceImpl().apply { repository = ClientRepository() }
    private val finance = FinanceServiceImpl().apply { repository = FinanceRepository() }

    @Before
    fun login() = StandInSession.start()

    @After
    fun stop() = StubServer.stop()

    @Test
    fun addEditListAndReceive() {
        val id = clients.createClient(Client(companyName = "东街超市", name = "王五", mobile = "13900000001", status = "T"))
            .await().clientId!!
        clients.updateClient(id, clients.getClient(id.toString()).await().apply { companyName = "东街便利店" }).await()

        // the same phone number can't be used by a second client
        val dup = runCatching { clients.createClient(Client(companyName = "西街", mobile = "13900000001")).await() }
        assertTrue((dup.exceptionOrNull() as BaseException).msg.contains("手机号"))

        val list = clients.getClientList(ClientApi.clientsPath, JsonUtils2.toMap(ClientListReq.buldClientListReq()))
            .await()
        assertEquals(listOf("东街便利店"), list.clients!!.map { it.companyName })

        // a receipt of 50.00 with nothing owed goes to the client's balance
        finance.quickReceipt(FinanceQuickReceiptReq(paymentUserId = id, receiptAmount = 5000, comment = "预收")).await()
        val query = JsonUtils2.toMap(CommonFinanceListReq(userId = id, limit = 20, offset = 0))
        assertEquals(5000.0, finance.getClientDetail(id).await().balance!!, 0.0)
        assertEquals(5000.0, finance.getReceiptList("web/finance-srv/v0/client/receipt", query).await().totalAmount!!, 0.0)
        assertEquals(5000.0, finance.getBalanceList(query).await().totalReceipt!!, 0.0)
        assertEquals(50.0, clients.getClientDetail(id.toString()).await().balance!!, 0.0)

        // settling orders the client doesn't owe is refused
        val none = runCatching {
            finance.batchReceipt(BatchReceiptReq(clientId = id, debitId = listOf("999"), receiptAmount = "100")).await()
        }
        assertTrue((none.exceptionOrNull() as BaseException).msg.contains("订单"))
    }
}
