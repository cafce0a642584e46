package com.kotlin.suppliercenter

import app.service.impl.FinanceServiceImpl
import app.supplier.impl.ClientServiceImpl
import com.kotlin.base.common.BaseApplication
import com.kotlin.base.utils.JsonUtils
import com.kotlin.business.data.finance.base.CommonFinanceListReq
import com.kotlin.business.data.finance.payment.FinanceQuickPaymentReq
import com.kotlin.business.respository.FinanceRepository
import com.kotlin.clientcenter.StandInSession.await
import com.kotlin.suppliercenter.data.protocol.client.Client
import com.kotlin.suppliercenter.data.protocol.client.ClientListReq
import com.kotlin.suppliercenter.data.protocol.client.UpdateClientStatusRequest
import com.kotlin.suppliercenter.data.respository.ClientRepository
import com.kotlin.suppliercenter.data.respository.ClientStatusRepository
import com.kotlin.suppliercenter.service.ClientService
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import testing.StandInRule

/** Stopping suppliers (SupplierScreensTest adds, edits and lists them); a supplier's detail after a payment. */
@RunWith(RobolectricTestRunner::class)
@Config(application = BaseApplication::class)
class SupplierJobsTest {

    private val suppliers = ClientServiceImpl().apply { repository = ClientRepository() }
    private val finance = FinanceServiceImpl().apply { repository = FinanceRepository() }
    /**
     * The query map for the supplier list; the test relies on it leaving out a supplier whose
     * status was set to F.
     */
    private val enabled = JsonUtils.toMap(ClientListReq.buldClientListReq())

    @get:Rule val standIn = StandInRule()

    @Test
    fun stopAndPay() {
        // The created supplier's userId must come back non-null, or the test fails here.
        val a = suppliers.createClient(Client(companyName = "华南批发", mobile = "13700000001", status = "T")).await().userId!!
        val b = suppliers.createClient(Client(companyName = "北方粮油", name = "赵六", status = "T")).await().userId!!

        // Only a is stopped, so b, still T, should be the only row listed.
        ClientStatusRepository.updateClientStatusInBatches(UpdateClientStatusRequest("F", listOf(a))).await()
        assertEquals(listOf(b), suppliers.listClients(ClientService.suppliersPath, enabled).await().suppliers!!.map { it.userId })

        // 120.00 paid with nothing owed is the supplier's prepaid balance
        finance.quickPayment(FinanceQuickPaymentReq(paymentAmount = 12000, receiptUserId = b)).await()
        // 12000 is the 120.00 in the amount's smallest unit, so balance reads 12000.0 and debit
        // stays 0.
        val detail = finance.getClientDetail(b).await()
        assertEquals(12000.0, detail.balance!!, 0.0)
        assertEquals(0.0, detail.debit!!, 0.0)
        val query = JsonUtils.toMap(CommonFinanceListReq(userId = b, limit = 20, offset = 0))
        // The payment shows as exactly one record for b within the first page of 20.
        assertEquals(1L, finance.getReceiptList("web/finance-srv/v0/client/payment", query).await().count)
        // The detail is looked up with the id as a string; the contact name given at creation is
        // still there.
        assertEquals("赵六", suppliers.getClientDetail(b.toString()).await().name)
    }
}
