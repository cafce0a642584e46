package com.kotlin.clientcenter

import app.elritor.ClientServiceImpl
import app.service.impl.FinanceServiceImpl
import com.kotlin.base.common.BaseApplication
import com.kotlin.business.data.finance.BatchReceiptReq
import com.kotlin.business.data.finance.receipt.FinanceQuickReceiptReq
import com.kotlin.business.respository.FinanceRepository
import com.kotlin.clientcenter.StandInSession.await
import com.kotlin.elritor.data.protocol.client.Client
import com.kotlin.elritor.data.protocol.request.GetStatementRequest
import com.kotlin.elritor.data.respository.ClientRepository
import com.kotlin.elritor.data.respository.ElriTorRepository
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import server.StubServer
import java.text.SimpleDateFormat
import java.util.Date

/** The rules the client finance screens rest on: what a receipt pays, the balance, the statement's sums. */
@RunWith(RobolectricTestRunner::class)
@Config(application = BaseApplication::class)
class ClientFinanceRulesTest {

    private val clients = ClientServiceImpl().apply { repository = ClientRepository() }
    private val finance = FinanceServiceImpl().apply { repository = FinanceRepository() }
    private var clientId = 0L
    private var ledgerId = 0L

    @Before
    fun setUp() {
        StandInSession.start()
        clientId = clients.createClient(Client(companyName = "东街超市", mobile = "13900000002")).await().clientId!!
        ledgerId = StandInSession.post("web/finance-srv/v0/ledger/listByCompanyId", "{}").asJsonArray[0].asJsonObject["ledgerId"].asLong
    }

    @After
    fun stop() = StubServer.stop()

    private fun order(amount: String, paid: String) = StandInSession.order(clientId, amount, paid)

    private fun day(offset: Int) = SimpleDateFormat("yyyy-MM-dd").format(Date(System.currentTimeMillis() + offset * 86400000L))

    @Test
    fun aReceiptPaysTheOldestOrdersFirstAndTheRestGoesToTheBalance() {
        order("100", "30")
        order("50", "0")
        finance.quickReceipt(FinanceQuickReceiptReq(paymentUserId = clientId, receiptAmount = 20000, receiptLedgerId = ledgerId))
            .await()
        val detail = finance.getClientDetail(clientId).await()
        assertEquals(0.0, detail.debit!!, 0.0)
        assertEquals(8000.0, detail.balance!!, 0.0)

        // the statement: orders add to what is owed, receipts take from it; the top-up leaves it
        val s = ElriTorRepository.getStatement(GetStatementRequest().apply { userId = clientId; limit = 20 }).await()
        assertEquals(listOf(1, 4, 1, 8, 6), s.data.map { it.recordsType })
        assertEquals(listOf("10000", "7000", "12000", "0", "0"), s.data.map { it.debitAmount })
        assertEquals("15000", s.totalOrderAmount)
        assertEquals("15000", s.totalReceiptAmount)
        assertEquals("0", s.endTotalDebitAmount)
    }

    @Test
    fun theStatementOfARangeStartsWithWhatWasOwedBeforeIt() {
        order("100", "30")
        StubServer.get().advanceClockDays(1)
        order("50", "0")
        // 10.00 received on the second day pays the oldest order; the list newest first
        finance.quickReceipt(FinanceQuickReceiptReq(paymentUserId = clientId, receiptAmount = 1000, receiptLedgerId = ledgerId))
            .await()
        val s = ElriTorRepository.getStatement(GetStatementRequest().apply {
            userId = clientId; startCreateAt = day(1); endCreateAt = day(1); orderBy = 2
        }).await()
        assertEquals("7000", s.startTotalDebitAmount)
        assertEquals("5000", s.totalOrderAmount)
        assertEquals("1000", s.totalReceiptAmount)
        assertEquals("11000", s.endTotalDebitAmount)
        assertEquals(listOf(8, 1), s.data.map { it.recordsType })
    }

    @Test
    fun aBatchReceiptDrawsOnTheBalanceBeforeTheMoney() {
        finance.quickReceipt(FinanceQuickReceiptReq(paymentUserId = clientId, receiptAmount = 5000, receiptLedgerId = ledgerId))
            .await()
        order("80", "0")
        val debitId = finance.getDebitList("web/finance-srv/v0/client/debit", mapOf("userId" to "$clientId"))
            .await().data!!.single().debitId.toString()
        finance.batchReceipt(BatchReceiptReq(clientId = clientId, debitId = listOf(debitId), receiptAmount = "3000",
            ledgerId = ledgerId, receiptType = 1, useBalance = 1)).await()
        val detail = finance.getClientDetail(clientId).await()
        assertEquals(0.0, detail.balance!!, 0.0)
        assertEquals(0.0, detail.debit!!, 0.0)
        val s = ElriTorRepository.getStatement(GetStatementRequest().apply { userId = clientId; limit = 20 }).await()
        assertEquals(listOf(6, 1, 8, 11), s.data.map { it.recordsType })
        assertEquals(listOf("5000", "8000", "3000", "5000"), s.data.map { it.totalAmount.takeIf { t -> t != "0" } ?: it.orderAmount })
    }
}
