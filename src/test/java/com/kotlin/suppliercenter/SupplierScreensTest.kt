package com.kotlin.suppliercenter

import android.app.Activity
import android.view.inputmethod.EditorInfo
import android.widget.FrameLayout
import androidx.appcompat.app.AppCompatActivity
import com.kotlin.base.common.BaseApplication
import com.kotlin.business.data.finance.base.StatementModel
import com.kotlin.base.widgets.itemview.CommonTextItemView
import com.kotlin.base.widgets.toolbar.SearchFilterSubHeaderBar
import com.kotlin.base.widgets.toolbar.SelectLayoutMarketHeaderBar
import com.kotlin.base.widgets.toolbar.TextMarketHeaderBar
import com.kotlin.clientcenter.StandInSession
import com.kotlin.suppliercenter.adapter.OfficialClientListAdapter
import com.kotlin.suppliercenter.adapter.finance.StatementListAdapter
import com.kotlin.suppliercenter.ui.client.base.ClientBaseModifyFragment
import com.kotlin.suppliercenter.ui.client.detail.ClientDeatailActivity
import com.kotlin.suppliercenter.ui.client.edit.ClientEditActivity
import com.kotlin.suppliercenter.ui.client.edit.ClientManualAddActivity
import com.kotlin.suppliercenter.ui.client.home.ClientFragment
import com.kotlin.suppliercenter.ui.client.home.OfficialFragment
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import com.kotlin.base.data.protocol.order.OrderType
import com.zenvidex.xstore.launch.ShadowLogisticsCenter
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowDialog
import org.robolectric.util.ReflectionHelpers
import server.StubServer
import testing.StandInRule
import testing.Wait
import testing.notWhiteOnWhite
import testing.onScreen
import testing.recentRemarksList
import testing.tap

/** The suppliers tab (ClientFragment) and its screens, through ClientPresenter and ClientComponent, against the stand-in server. */
@RunWith(RobolectricTestRunner::class)
@Config(application = BaseApplication::class, shadows = [ShadowLogisticsCenter::class],
        instrumentedPackages = ["com.alibaba.android.arouter.core"])
class SupplierScreensTest {

    class Host : AppCompatActivity() {
        override fun onCreate(savedInstanceState: android.os.Bundle?) {
            setTheme(com.kotlin.suppliercenter.R.style.AppTheme)
            super.onCreate(savedInstanceState)
        }
    }

    // the purchase module is the one open (the suppliers tab lives in the purchase home)
    @get:Rule val standIn = StandInRule(OrderType.purchase.key)

    private fun formOf(activity: AppCompatActivity): ClientBaseModifyFragment {
        var form: ClientBaseModifyFragment? = null
        Wait.until("the supplier form") { form = activity.supportFragmentManager.fragments.filterIsInstance<ClientBaseModifyFragment>().firstOrNull()
            form?.view?.findViewById<CommonTextItemView>(R.id.mUserName) != null }
        return form!!
    }

    private fun rights(form: ClientBaseModifyFragment): Any? = ReflectionHelpers.getField<Any?>(form, "authorizationElements")

    private fun item(form: ClientBaseModifyFragment, id: Int) = form.requireView().findViewById<CommonTextItemView>(id)

    /** [text] typed into the form's field [edit], once it shows on the screen. */
    private fun typeInto(edit: android.widget.TextView?, text: String) { onScreen(edit!!); edit.setText(text) }

    /** The suppliers tab on a host screen, once its list has loaded empty: the host, the tab and its list. */
    private fun emptySupplierTab(): Triple<Host, ClientFragment, OfficialFragment> {
        val host = standIn.open(Host::class.java)
        val tab = ClientFragment()
        host.supportFragmentManager.beginTransaction().add(android.R.id.content, tab).commitNow()
        tab.setUserVisibleHint(true)
        var list: OfficialFragment? = null
        // its adapter is set once the list's rights are in: wait for it on the list's view
        Wait.until("the supplier list") { list = tab.childFragmentManager.fragments.filterIsInstance<OfficialFragment>().firstOrNull()
            list?.view?.findViewById<androidx.recyclerview.widget.RecyclerView>(R.id.mRecyclerview)?.adapter != null }
        // its first load shows no suppliers yet
        Wait.until("the empty list") { list!!.adapter.emptyView != null }
        return Triple(host, tab, list!!)
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    fun browseAddAndEditSuppliers() {
        val (host, tab, list) = emptySupplierTab()

        // add: the header's add icon opens the manual add screen once the list's rights are in
        val header = tab.requireView().findViewById<SelectLayoutMarketHeaderBar>(R.id.mTabHeaderBar)
        var next: android.content.Intent? = null
        Wait.until("the + on the white header") { notWhiteOnWhite(onScreen(header.rightIcon)) }
        Wait.until("the add screen") { tap(header.rightIcon); next = shadowOf(host).nextStartedActivity; next != null }
        assertEquals(ClientManualAddActivity::class.java.name, next!!.component!!.className)
        val add = standIn.open(ClientManualAddActivity::class.java, next)
        val form = formOf(add)
        Wait.until("the form's rights") { rights(form) != null }
        typeInto(item(form, R.id.company_name).getRightEditView(), "华南批发")
        // submitted with no contact, the form says what is missing; 提交 is on the screen below the rows
        val submit = form.requireView().findViewById<android.view.View>(R.id.mSubmitClient)
        tap(submit)
        val contactTip = item(form, R.id.mUserName).findViewById<android.widget.TextView>(R.id.error_tip)
        Wait.until("the contact's message") { contactTip.isShown && contactTip.text.toString() == "请输入联系人" }
        typeInto(item(form, R.id.mUserName).getRightEditView(), "李四")
        typeInto(item(form, R.id.mPhone).getRightEditView(), "13700000001")
        tap(form.requireView().findViewById<android.view.View>(R.id.mSubmitClient))
        Wait.until("the saved supplier") { add.isFinishing }
        assertEquals(Activity.RESULT_OK, shadowOf(add).resultCode)

        // the list refreshes when the add screen returns and shows what was saved
        shadowOf(host).receiveResult(next, Activity.RESULT_OK, null)
        val rv = list.requireView().findViewById<androidx.recyclerview.widget.RecyclerView>(R.id.mRecyclerview)
        val rows = { onScreen(rv); ((list.adapter as OfficialClientListAdapter).data).map { it.companyName } }
        Wait.until("the added supplier in the list") { rows() == listOf("华南批发") }

        // edit: a row opens the supplier's detail, whose edit icon opens the form with the saved supplier
        var row: android.view.View? = null
        Wait.until("the supplier's row on the screen") {
            row = rv.findViewHolderForAdapterPosition(list.adapter.headerLayoutCount)?.itemView; row != null && row!!.height > 0 }
        // one tap: the row takes no second tap within 1.5 s (counted from the phone's start, a clock that starts at 0 here)
        org.robolectric.Shadows.shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(1500))
        standIn.tapOn(row!!)
        val detailIntent = shadowOf(host).nextStartedActivity
        val detail = standIn.open(ClientDeatailActivity::class.java, detailIntent)
        var editIntent: android.content.Intent? = null
        Wait.until("the edit screen") {
            tap(detail.findViewById<TextMarketHeaderBar>(R.id.mHeaderBar).rightIcon)
            editIntent = shadowOf(detail).nextStartedActivity; editIntent != null }
        val edit = standIn.open(ClientEditActivity::class.java, editIntent)
        val editForm = formOf(edit)
        Wait.until("the saved supplier in the form") { item(editForm, R.id.company_name).getRightValueText() == "华南批发" && rights(editForm) != null }
        // a new contact name is kept, and the list shows it once the detail screen returns to it
        typeInto(item(editForm, R.id.mUserName).getRightEditView(), "王五")
        tap(editForm.requireView().findViewById<android.view.View>(R.id.mSubmitClient))
        Wait.until("the edited supplier") { edit.isFinishing }
        shadowOf(host).receiveResult(detailIntent, Activity.RESULT_CANCELED, null)
        Wait.until("the edited supplier in the list") { list.adapter.data.firstOrNull()?.name == "王五" }
        assertNotNull(list.adapter.data[0].userId)
    }

    /** A search on the supplier list while the connection to the server drops: the loading closes with the failure. */
    @Test
    fun theListsLoadingClosesWhenTheSearchFails() {
        val (_, _, list) = emptySupplierTab()
        StubServer.get().holdNext("web/ucenter-srv/v0/supplier/suppliers")
        val search = list.requireView().findViewById<SearchFilterSubHeaderBar>(R.id.mSearchFilterBar).searchSch
        typeInto(search, "华南")
        search.onEditorAction(EditorInfo.IME_ACTION_SEARCH)
        val loading = ShadowDialog.getLatestDialog()
        assertTrue(loading.isShowing)
        StubServer.stop()
        Wait.until("the loading closed") { !loading.isShowing }
    }

    @Test
    fun supplierStatementRowsAreDated() {
        // a payment of 20.00 to a supplier
        val supplier = post("web/ucenter-srv/v0/supplier/create", """{"companyName":"南方粮油","name":"钱七","status":"T"}""").get("userId").asLong
        val ledger = StandInSession.post("web/finance-srv/v0/ledger/listByCompanyId", "{}").asJsonArray[0].asJsonObject["ledgerId"].asLong
        post("web/finance-srv/v0/client/quickPayment", """{"receiptUserId":$supplier,"paymentAmount":2000,"paymentLedgerId":$ledger}""")
        val paid = StandInSession.get("web/finance-srv/v0/client/payment?userId=$supplier").asJsonObject["data"].asJsonArray[0].asJsonObject["createdAt"].asString

        // 累计欠款 lists the supplier's payments, each row dated when it was made
        val detail = standIn.open(ClientDeatailActivity::class.java, android.content.Intent().putExtra("clientId", supplier.toString()))
        val summary = detail.findViewById<CommonTextItemView>(R.id.mItemDebtTotal)
        var next: android.content.Intent? = null
        Wait.until("the statement screen") { standIn.tapOn(summary); next = shadowOf(detail).nextStartedActivity; next != null }
        val tabs = standIn.open(com.kotlin.suppliercenter.ui.client.detail.finance.base.BaseFinanceFilterListActivity::class.java, next)
        var statement: com.kotlin.suppliercenter.ui.client.detail.finance.StatementFragment? = null
        Wait.until("the statement") {
            statement = tabs.supportFragmentManager.fragments.filterIsInstance<com.kotlin.suppliercenter.ui.client.detail.finance.StatementFragment>().firstOrNull()
            (statement?.getDataCount() ?: 0) > 0
        }
        val list = onScreen(statement!!.requireView().findViewById<androidx.recyclerview.widget.RecyclerView>(R.id.mRecyclerView)) as androidx.recyclerview.widget.RecyclerView
        Wait.until("the payment's row") { list.childCount > 0 }
        assertEquals(paid, (onScreen(list.getChildAt(0).findViewById<android.widget.TextView>(R.id.updatedAt)) as android.widget.TextView).text.toString())
    }

    /** What another client of the server does (here: the purchase counter), straight to the server. */
    private fun post(path: String, json: String): com.google.gson.JsonObject = StandInSession.post(path, json).asJsonObject

    @Test
    fun supplierDetailAndPayables() {
        // a supplier with a purchase order of 100.00 of which 30.00 was paid
        val supplier = post("web/ucenter-srv/v0/supplier/create", """{"companyName":"北方粮油","name":"赵六","status":"T"}""").get("userId").asLong
        val goods = post("web/goods-srv/v1/Goods/Create", """{"goodsName":"面粉","units":[{"unitName":"袋"}],"skus":[{}]}""")
        post("web/order-srv/v3/PurchaseCart/SaveGoods", """{"goodsId":${goods.get("goodsId").asLong},"price":"25","orderType":"purchase",
            "numbers":[{"number":4,"skuId":${goods.getAsJsonArray("skus")[0].asJsonObject.get("skuId").asLong}}]}""")
        post("web/order-srv/v1/PurchaseCart/SwitchClient", """{"businessId":$supplier}""")
        val ledger = post("web/order-srv/v2/PurchaseCart/Checkout", "{}").getAsJsonArray("ledgers")[0].asJsonObject.get("ledgerId").asLong
        val order = post("web/order-srv/v1/PurchaseOrder/Submit", """{"orderAmount":100,"receive":{"amount":30,"ledgerId":$ledger}}""").get("orderId").asLong

        // the supplier's detail shows what is owed
        val detail = standIn.open(com.kotlin.suppliercenter.ui.client.detail.ClientDeatailActivity::class.java,
            android.content.Intent().putExtra("clientId", supplier.toString()))
        val debt = detail.findViewById<CommonTextItemView>(R.id.mItemDebt)
        Wait.until("the debt") { amount(debt.getRightValueText()) == 70.0 }

        // its payables tab lists the order still owed
        val next = testing.next(detail, "the payables screen") { standIn.tapOn(debt) }
        assertEquals(com.kotlin.suppliercenter.ui.client.detail.finance.base.BaseFinanceFilterListActivity::class.java.name, next.component!!.className)
        val tabs = standIn.open(com.kotlin.suppliercenter.ui.client.detail.finance.base.BaseFinanceFilterListActivity::class.java, next)
        var debit: com.kotlin.suppliercenter.ui.client.detail.finance.DebitFragment? = null
        Wait.until("the payables") {
            debit = tabs.supportFragmentManager.fragments.filterIsInstance<com.kotlin.suppliercenter.ui.client.detail.finance.DebitFragment>().firstOrNull()
            (debit?.getDataCount() ?: 0) > 0
        }
        val rows = ReflectionHelpers.callInstanceMethod<List<com.kotlin.business.data.finance.DebitBean>>(debit, "getMItemList")
        assertEquals(listOf(order), rows.map { it.orderId })
        // the row is dated by the debt's last change: nothing was paid since the order
        val list = debit!!.requireView().findViewById<androidx.recyclerview.widget.RecyclerView>(R.id.mRecyclerView)
        Wait.until("the debt's row on the screen") { onScreen(list); list.childCount > 0 }
        assertEquals(rows[0].createdAt, list.getChildAt(0).findViewById<android.widget.TextView>(R.id.updatedAt).text.toString())
        // the header's 筛选 opens the range popup: 昨日 lists no payable (the order was placed today)
        val range = rangePopup(tabs)
        standIn.tapOn(range.findViewById(R.id.yestaday))
        standIn.tapOn(range.findViewById(R.id.confirm))
        Wait.until("yesterday's payables") { debit!!.requireView().findViewById<android.widget.TextView>(R.id.tv_time).text == "昨日" && debit!!.getDataCount() == 0 }

        // a payment to the supplier saved with a remark: 付款并核销 (oldest first) opens its cashier, whose 历史 lists it
        post("web/finance-srv/v0/client/batchPayment", """{"clientId":$supplier,"receiptType":2,"receiptAmount":"1000","ledgerId":$ledger,"comment":"月结货款"}""")
        val check = detail.findViewById<android.widget.TextView>(R.id.tv_collection_check)
        Wait.until("the supplier's rights") { tap(check); detail.popup?.isShowing == true }
        tap(detail.popup!!.findViewById<android.view.View>(R.id.receiptTypeTimeASC))
        val cashier = standIn.open(com.kotlin.purchaseorder.ui.common.ReceiptVerificationCashierActivity::class.java, shadowOf(detail).nextStartedActivity)
        standIn.recentRemarksList(cashier, cashier.findViewById(com.kotlin.purchaseorder.R.id.iamge_remark_history), "月结货款")

        // 付款记录 lists the checkout's 30 too, with its own number, beside that payment: 累计笔数 2, 累计金额 40
        val payments = standIn.open(com.kotlin.suppliercenter.ui.client.detail.finance.base.BaseFinanceFilterListActivity::class.java,
            testing.next(detail, "the payments screen") { standIn.tapOn(detail.findViewById(R.id.lastReceiptAt)) })
        Wait.until("the month's payments") {
            val list = payments.supportFragmentManager.fragments.filterIsInstance<com.kotlin.suppliercenter.ui.client.detail.finance.ReceiptFragment>().firstOrNull()
            list?.getDataCount() == 2 && listOf(list!!.countView, list.payAmountView).map { amount(it?.text) } == listOf(2.0, 40.0)
        }
    }

    @Test
    fun paymentsCountWhatWasPaidInMoney() {
        // 88 paid in advance (onto the balance), then an order of 28: 10 paid in cash, 18 from the balance
        val supplier = post("web/ucenter-srv/v0/supplier/create", """{"companyName":"东方粮油","name":"孙八","status":"T"}""").get("userId").asLong
        val ledger = StandInSession.post("web/finance-srv/v0/ledger/listByCompanyId", "{}").asJsonArray[0].asJsonObject["ledgerId"].asLong
        post("web/finance-srv/v0/client/quickPayment", """{"receiptUserId":$supplier,"paymentAmount":8800,"paymentLedgerId":$ledger}""")
        val goods = post("web/goods-srv/v1/Goods/Create", """{"goodsName":"菜油","units":[{"unitName":"桶"}],"skus":[{}]}""")
        post("web/order-srv/v3/PurchaseCart/SaveGoods", """{"goodsId":${goods.get("goodsId").asLong},"price":"28","orderType":"purchase",
            "numbers":[{"number":1,"skuId":${goods.getAsJsonArray("skus")[0].asJsonObject.get("skuId").asLong}}]}""")
        post("web/order-srv/v1/PurchaseCart/SwitchClient", """{"businessId":$supplier}""")
        val order = post("web/order-srv/v1/PurchaseOrder/Submit", """{"orderAmount":28,"balance":18,"receive":{"amount":10,"ledgerId":$ledger}}""").get("orderId").asLong

        // 付款记录 counts what was paid in money: 88 and 10 (累计金额 98, not 116)
        val detail = standIn.open(ClientDeatailActivity::class.java, android.content.Intent().putExtra("clientId", supplier.toString()))
        val paymentsShow = { count: Double, total: Double ->
            val payments = standIn.open(com.kotlin.suppliercenter.ui.client.detail.finance.base.BaseFinanceFilterListActivity::class.java,
                testing.next(detail, "the payments screen") { standIn.tapOn(detail.findViewById(R.id.lastReceiptAt)) })
            Wait.until("$count payments, $total in all") {
                val list = payments.supportFragmentManager.fragments.filterIsInstance<com.kotlin.suppliercenter.ui.client.detail.finance.ReceiptFragment>().firstOrNull()
                listOf(list?.countView, list?.payAmountView).map { amount(it?.text) } == listOf(count, total)
            }
        }
        paymentsShow(2.0, 98.0)
        // the order canceled with its 28 paid back, as the cancel screen posts it: a row of its own, -28 (累计金额 70)
        post("web/order-srv/v1/PurchaseOrder/Cancel", """{"orderId":$order,"receive":{"amount":-28,"ledgerId":$ledger}}""")
        paymentsShow(3.0, 70.0)
        // 累计欠款's 对账单 has the same payments as rows, each at its time with its order's number: the 88, the 10 and the -28
        val paid = StandInSession.get("web/finance-srv/v0/client/payment?userId=$supplier").asJsonObject["data"].asJsonArray
            .map { it.asJsonObject.let { p -> p["orderNo"]?.takeUnless { o -> o.isJsonNull }?.asString to p["createdAt"].asString } }
        val tabs = standIn.open(com.kotlin.suppliercenter.ui.client.detail.finance.base.BaseFinanceFilterListActivity::class.java,
            testing.next(detail, "the statement screen") { standIn.tapOn(detail.findViewById(R.id.mItemDebtTotal)) })
        Wait.until("the payments as rows") {
            val statement = tabs.supportFragmentManager.fragments.filterIsInstance<com.kotlin.suppliercenter.ui.client.detail.finance.StatementFragment>().firstOrNull()
            statement?.getDataCount() != null && ReflectionHelpers.callInstanceMethod<List<com.kotlin.business.data.finance.base.StatementModel>>(
                statement, "getMItemList").map { it.orderNo to it.updatedAt } == paid
        }
    }

    /** 交易记录 made by its newInstance with the screen's request starts and shows the month's orders. */
    @Test
    fun transactionsMadeByNewInstanceStart() {
        val supplier = post("web/ucenter-srv/v0/supplier/create", """{"companyName":"西部粮油","name":"孙八","status":"T"}""").get("userId").asLong
        val host = standIn.open(Host::class.java)
        val transactions = com.kotlin.suppliercenter.ui.client.detail.finance.TransactionFragment.newInstance(
            com.kotlin.business.data.finance.base.CommonFinanceListReq(userId = supplier, quickTimeTagId = "month"))
        host.supportFragmentManager.beginTransaction().add(android.R.id.content, transactions).commitNow()
        Wait.until("the month's orders") { transactions.requireView().findViewById<android.widget.TextView>(R.id.tvTime).text == "本月" }
    }

    /** The range popup of a supplier's 交易记录: a quick range picked, then picked off again, is confirmed by closing the popup. */
    @Test
    fun rangeTakenOffClosesOnConfirm() {
        val supplier = post("web/ucenter-srv/v0/supplier/create", """{"companyName":"东方粮油","name":"周九","status":"T"}""").get("userId").asLong
        val tabs = standIn.open(com.kotlin.suppliercenter.ui.client.detail.finance.base.BaseFinanceFilterListActivity::class.java, android.content.Intent()
            .putExtra("FinanceFragmentType", com.kotlin.suppliercenter.ui.client.detail.finance.base.FinanceFragmentType.transactionFragment).putExtra("clientId", supplier))
        val range = rangePopup(tabs)
        standIn.tapOn(range.findViewById(R.id.yestaday))
        standIn.tapOn(range.findViewById(R.id.yestaday))
        standIn.tapOn(range.findViewById(R.id.confirm))
        Wait.until("the range popup closed") { range.isShow != true }
    }

    /** Taps the finance tabs' 筛选 and waits for its range popup to show. */
    private fun rangePopup(tabs: Activity): com.kotlin.suppliercenter.ui.client.detail.finance.base.CustomFinanceFilterPopupView {
        standIn.tapOn(tabs.findViewById<TextMarketHeaderBar>(R.id.mTabHeaderBar).rightIcon)
        val decor = tabs.window.decorView as android.view.ViewGroup
        var range: com.kotlin.suppliercenter.ui.client.detail.finance.base.CustomFinanceFilterPopupView? = null
        Wait.until("the range popup") {
            range = (0 until decor.childCount).map(decor::getChildAt).filterIsInstance<com.kotlin.suppliercenter.ui.client.detail.finance.base.CustomFinanceFilterPopupView>().firstOrNull()
            range?.isShow == true
        }
        return range!!
    }

    /** A shown amount as a number (without its thousands commas). */
    private fun amount(text: CharSequence?) = text?.toString()?.replace(",", "")?.toDoubleOrNull()

    /** A statement row that showed a receipt, reused for an order (as a list reuses rows on a scroll), shows no 实收 amount: the receipt's is gone. */
    @Test
    fun aReusedStatementRowKeepsNoEarlierAmount() {
        val adapter = StatementListAdapter()
        adapter.setNewData(listOf(StatementModel(type = 2, realAmount = "500"),
            StatementModel(type = 1, shouldAmount = "800")))
        val row = adapter.onCreateViewHolder(FrameLayout(standIn.open(Host::class.java)), 0)
        adapter.onBindViewHolder(row, 0)
        adapter.onBindViewHolder(row, 1)
        assertEquals("", row.itemView.findViewById<android.widget.TextView>(R.id.payAmount).text.toString())
    }
}
