package com.kotlin.ordercenter

import android.app.Activity
import android.content.Intent
import android.os.Looper
import android.view.View
import android.view.inputmethod.EditorInfo
import android.widget.Button
import android.widget.EditText
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.Fragment
import com.kotlin.base.common.BaseApplication
import com.kotlin.base.data.bus.PrintContentEvent
import com.kotlin.base.data.protocol.order.OrderType
import com.kotlin.base.rx.bus.Bus
import com.kotlin.base.rx.bus.addToBus
import com.kotlin.base.widgets.easynavigation.view.EasyNavigationBar
import com.kotlin.base.widgets.toolbar.ConfigTabLayoutMarketHeaderBar
import com.kotlin.business.data.pay.OrderRefreshEvent
import com.kotlin.clientcenter.StandInSession
import com.kotlin.elritor.data.protocol.client.Client
import com.kotlin.ordercenter.ui.cart.home.CartListFragment
import com.kotlin.ordercenter.ui.order.cashier.CartOrderCancelActivity
import com.kotlin.ordercenter.ui.order.cashier.OrderCashierActivity
import com.kotlin.ordercenter.ui.order.cashier.PayStatusActivity
import com.kotlin.ordercenter.ui.order.cashier.QuickReceiptReturnActivity
import com.kotlin.ordercenter.ui.order.detail.CreateLogisticsActivity
import com.kotlin.ordercenter.ui.order.detail.ElectronicDocumentsActivity
import com.kotlin.ordercenter.ui.order.detail.OrderDetailActivity
import com.kotlin.ordercenter.ui.order.detail.OrderLogisticsActivity
import com.kotlin.ordercenter.ui.order.detail.SelectLogisticsCompanyActivity
import com.kotlin.ordercenter.ui.order.home.OrderHomeFragment
import com.kotlin.ordercenter.ui.order.home.order.OrderFilterRightDialog
import com.kotlin.ordercenter.ui.order.home.order.OrderListFragment
import com.kotlin.ordercenter.ui.order.home.order.OrderTabFragment
import com.kotlin.ordercenter.ui.order.operatelog.OrderCashierLogFragment
import com.kotlin.ordercenter.ui.order.operatelog.OrderOperateLogActivity
import com.kotlin.ordercenter.ui.order.operatelog.OrderOperateLogFragment
import com.kotlin.salescenter.home.SalesHomeFragment
import com.zenvidex.xstore.launch.ShadowLogisticsCenter
import com.yanzhenjie.recyclerview.SwipeMenuLayout
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import testing.StandInRule
import testing.withText
import testing.next
import server.StubServer
import org.robolectric.shadows.ShadowDialog
import testing.returnTo
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import java.time.Duration
import testing.Wait
import testing.onScreen
import testing.tap
import testing.framesUntilOnScreen

/**
 * Sales orders from the sales home (SalesHomeFragment) and the screens it opens, through their
 * presenters and OrderComponent, against the stand-in server.
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = BaseApplication::class, shadows = [ShadowLogisticsCenter::class],
        instrumentedPackages = ["com.alibaba.android.arouter.core"])
class SalesOrderScreensTest {

    class Host : AppCompatActivity() {
        override fun onCreate(savedInstanceState: android.os.Bundle?) {
            setTheme(R.style.AppTheme)
            super.onCreate(savedInstanceState)
        }
    }

    @get:Rule val standIn = StandInRule(OrderType.sales.key)

    @After
    fun stop() = Bus.removeSubscriptions(this)

    /** The screen [from] starts once what was asked of the server answers. */
    private fun started(from: Activity, what: String): Intent {
        var intent: Intent? = null
        Wait.until(what) { intent = shadowOf(from).nextStartedActivity; intent != null }
        return intent!!
    }

    /** [text] typed into [field], once it shows on the screen. */
    private fun typeInto(field: TextView, text: String) { onScreen(field); field.setText(text) }

    /**
     * Waits until [view] shows on the screen while [screen] draws its frames as a phone does (a pager's page turn
     * scrolls as its frames are drawn), then checks it there ([onScreen]).
     */
    private fun shownAfterFrames(screen: Activity, view: View): View {
        val frame = android.graphics.Canvas(android.graphics.Bitmap.createBitmap(720, 1280, android.graphics.Bitmap.Config.ARGB_8888))
        Wait.until("${screen.resources.getResourceEntryName(view.id)} turned to") {
            screen.window.decorView.draw(frame); view.getGlobalVisibleRect(android.graphics.Rect()) }
        return onScreen(view)
    }

    private fun nested(f: Fragment): List<Fragment> = f.childFragmentManager.fragments.flatMap { listOf(it) + nested(it) }

    /** The sales home in its host, once its cart tab is up. */
    private fun home(): Pair<Host, SalesHomeFragment> {
        val host = standIn.open(Host::class.java)
        val home = SalesHomeFragment()
        host.supportFragmentManager.beginTransaction().add(android.R.id.content, home).commitNow()
        Wait.until("the cart tab") { nested(home).filterIsInstance<CartListFragment>().firstOrNull()?.view != null }
        return host to home
    }

    /** The home's orders tab once its list shows [rows] orders. */
    private fun ordersTab(rows: Int): Triple<Host, SalesHomeFragment, OrderListFragment> {
        val (host, home) = home()
        home.requireView().findViewById<EasyNavigationBar>(com.kotlin.salescenter.R.id.navigationBar).selectTab(3, true)
        var list: OrderListFragment? = null
        Wait.until("the order list with $rows orders") {
            list = nested(home).filterIsInstance<OrderListFragment>().firstOrNull()
            list?.orderListAdapter?.data?.size == rows
        }
        return Triple(host, home, list!!)
    }

    /** The detail of the list's order [orderId], opened from its row. */
    private fun detail(host: Host, list: OrderListFragment, orderId: Long): OrderDetailActivity {
        val adapter = list.orderListAdapter!!
        val row = adapter.data.indexOfFirst { it.orderId == orderId }
        // one tap: the row takes no second tap within 1.5 s (counted from the phone's start, a clock that starts at 0 here)
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500))
        val rv = list.requireView().findViewById<androidx.recyclerview.widget.RecyclerView>(R.id.mRecyclerView)
        onScreen(rv)
        var item: View? = null
        Wait.until("the order's row on screen") {
            item = rv.findViewHolderForAdapterPosition(row + adapter.headerLayoutCount)?.itemView
            item != null && item!!.height > 0
        }
        // the row's swipe wrapper holds the order's view, which takes the tap
        tap(item!!.findViewById<android.view.ViewGroup>(com.yanzhenjie.recyclerview.x.R.id.swipe_content).getChildAt(0))
        val intent = started(host, "the order detail")
        val detail = standIn.open(OrderDetailActivity::class.java, intent)
        Wait.until("the order's number") { detail.findViewById<TextView>(R.id.tvOrderNumber).text.isNotEmpty() }
        return detail
    }

    private fun order(orderId: Long) = StandInSession.get("web/order-srv/v1/Order/Detail?orderId=$orderId").asJsonObject

    /** The orders tab's filter panel, opened from its menu. */
    private fun filterPanel(tab: OrderTabFragment): OrderFilterRightDialog {
        val menu = tab.requireView().findViewById<View>(R.id.right_filter_menu)
        Wait.until("the filter menu") { menu.hasOnClickListeners() }
        tap(menu)
        var filter: OrderFilterRightDialog? = null
        Wait.until("the filter panel") {
            filter = tab.childFragmentManager.findFragmentByTag("OrderFilterRightDialog") as OrderFilterRightDialog?
            filter?.view != null
        }
        return filter!!
    }

    @Test
    fun theOrderListIsFilteredAndAnOrderIsChangedFromItsDetailAndLogged() {
        val paid = StandInSession.order(0, "30", "30")
        val owing = StandInSession.order(0, "20", "5")
        val (host, home, list) = ordersTab(2)
        val tab = nested(home).filterIsInstance<OrderTabFragment>().single()

        // the header's search button opens the search field; the owing order's number typed there finds it alone,
        // and 取消 closes the search with both orders back
        val header = nested(home).filterIsInstance<OrderHomeFragment>().single().requireView()
            .findViewById<ConfigTabLayoutMarketHeaderBar>(R.id.mHeaderBar)
        tap(header.rightIcon)
        val field = header.getSearchView()
        typeInto(field!!, order(owing)["orderNumber"].asString)
        field.onEditorAction(EditorInfo.IME_ACTION_SEARCH)
        Wait.until("the searched order") {
            Bus.post(OrderRefreshEvent())
            list.orderListAdapter?.data?.map { it.orderId } == listOf(owing)
        }
        tap(header.rightIcon)
        Wait.until("both orders again") {
            Bus.post(OrderRefreshEvent())
            list.orderListAdapter?.data?.size == 2
        }

        // the filter panel: paid orders only
        val filter = filterPanel(tab)
        // a finger on its 业务员 row opens the staff to choose from; the back arrow returns to the filters
        standIn.tapOn(filter.requireView().findViewById(R.id.staffName))
        val staffList = filter.requireView().findViewById<View>(R.id.layout_filter_staff_list)
        Wait.until("the staff to choose from") { staffList.isShown }
        tap(filter.requireView().findViewById<View>(R.id.staffimgBack))
        Wait.until("the filters again") { !staffList.isShown }
        tap(filter.requireView().findViewById<View>(R.id.paid))
        tap(filter.requireView().findViewById<View>(R.id.btn_confirm))
        // (the list takes one reload in half a second: refreshes are asked for until it follows the filter)
        Wait.until("the paid orders") {
            Bus.post(OrderRefreshEvent())
            onScreen(list.requireView().findViewById(R.id.mRecyclerView))
            list.orderListAdapter?.data?.map { it.orderId } == listOf(paid)
        }

        // the owing-orders tab keeps only the order not paid in full
        val tabs = tab.tabAdapter!!
        val owingTab = tabs.data.indexOfFirst { it.title == "欠款单" }
        val tabRow = tab.requireView().findViewById<androidx.recyclerview.widget.RecyclerView>(R.id.tabRecyclerView)
        Wait.until("the owing orders") { // (tapped again until the list follows it)
            tap(onScreen(tabRow).let { tabRow.findViewHolderForAdapterPosition(owingTab)!!.itemView })
            list.orderListAdapter?.data?.map { it.orderId } == listOf(owing)
        }

        // outside multi-select the order's row shows no check box; its swipe menu's 多选操作 shows it, 取消 hides it again
        val rows = list.requireView().findViewById<androidx.recyclerview.widget.RecyclerView>(R.id.mRecyclerView)
        fun row() = rows.findViewHolderForAdapterPosition(list.orderListAdapter!!.headerLayoutCount)?.itemView as SwipeMenuLayout?
        fun box() = row()?.findViewById<View>(R.id.itemCheckout)
        Wait.until("the order's row") { (row()?.height ?: 0) > 0 }
        assertFalse(box()!!.isShown)
        row()!!.smoothOpenRightMenu()
        val multi = withText(row()!!, "多选\n操作")!!.parent as View
        framesUntilOnScreen(multi)
        tap(multi)
        Wait.until("the row's check box") { box()?.isShown == true }
        framesUntilOnScreen(box()!!)
        tap(list.requireView().findViewById<View>(R.id.cancel))
        Wait.until("the check box hidden again") { box()?.isShown == false }

        // the detail's remark is changed through the remark screen
        val detail = detail(host, list, owing)
        // the order's goods show, and below them its own remark (the goods rows hold remarks of their own)
        val goodsRows = detail.findViewById<androidx.recyclerview.widget.RecyclerView>(R.id.mRecyclerView)
        Wait.until("the order's goods on screen") { onScreen(goodsRows); goodsRows.childCount > 0 && goodsRows.getChildAt(0).height > 0 }
        val remark = (goodsRows.parent as android.view.ViewGroup).let { page -> (0 until page.childCount).map { page.getChildAt(it) } }
            .single { it.id == R.id.remark } as TextView
        val remarkIntent = next(detail, "the remark screen") { tap(remark) }
        shadowOf(detail).receiveResult(remarkIntent, Activity.RESULT_OK, Intent().putExtra("CONTENT", "加急"))
        Wait.until("the changed remark") { remark.text.toString() == "加急" }
        assertEquals("加急", order(owing)["remark"].asString)

        // printed on the store's cloud printer: the job goes to the home, which follows it
        server.StubServer.get().recordPrintersBought(3, 1)
        StandInSession.post("web/print-srv/v0/print/device-set", """{"deviceId":"P1","deviceKey":"K1"}""")
        val jobs = mutableListOf<Long?>()
        Bus.getBus().ofType(PrintContentEvent::class.java).subscribe { jobs += it.jobId }.addToBus(this)
        tap(detail.findViewById<View>(R.id.btnPrint))
        Wait.until("the print job") { jobs.isNotEmpty() }
        assertEquals(1, order(owing)["printTimes"].asInt)

        // its electronic document
        tap(detail.findViewById<View>(R.id.btnDocuments))
        val documents = standIn.open(ElectronicDocumentsActivity::class.java, started(detail, "the electronic document"))
        onScreen(documents.findViewById(R.id.rv))
        assertEquals(1, documents.adapter.data.size)

        // the operation log lists the change,
        val logIntent = next(detail, "the operation log") { tap(detail.findViewById<View>(R.id.btnOperateLog)) }
        val log = standIn.open(OrderOperateLogActivity::class.java, logIntent)
        val logs = log.supportFragmentManager.fragments.filterIsInstance<OrderOperateLogFragment>().single()
        val tabsOf = log.findViewById<View>(R.id.magic_indicator)
        tap(withText(tabsOf, "操作记录")!!)
        shownAfterFrames(log, logs.requireView().findViewById(R.id.recyclerView))
        Wait.until("the logged remark") {
            logs.adapter?.data?.map { it.doWhat } == listOf("修改备注", "开单") }
        // and its payments tab the 5 paid with it (in fen)
        val payments = log.supportFragmentManager.fragments.filterIsInstance<OrderCashierLogFragment>().single()
        tap(withText(tabsOf, "收款记录")!!)
        val paymentRows = shownAfterFrames(log, payments.requireView().findViewById(R.id.recyclerView)) as androidx.recyclerview.widget.RecyclerView
        Wait.until("the order's payment") {
            payments.adapter?.data?.map { it.totalAmount } == listOf(500L) }
        // its row (once the page has slid in) shows the receipt's number, and who took it into which account (现金)
        var paymentRow: View? = null
        Wait.until("the payment's row") { paymentRow = paymentRows.findViewHolderForAdapterPosition(0)?.itemView; paymentRow != null }
        assertTrue(Regex("SK\\d{12}").matches((shownAfterFrames(log, paymentRow!!.findViewById(R.id.operateDesc)) as TextView).text))
        assertEquals("店主-现金", (shownAfterFrames(log, paymentRow!!.findViewById(R.id.operatePersion)) as TextView).text.toString())
    }

    @Test
    fun aDoubleTapOnTheFilterMenuOpensOnePanel() {
        StandInSession.order(0, "20", "20")
        val (_, home, _) = ordersTab(1)
        val tab = nested(home).filterIsInstance<OrderTabFragment>().single()
        val menu = tab.requireView().findViewById<View>(R.id.right_filter_menu)
        Wait.until("the filter menu") { menu.hasOnClickListeners() }
        // both taps land before the panel shows
        onScreen(menu).performClick()
        menu.performClick()
        Wait.until("the filter panel") { tab.childFragmentManager.fragments.any { it is OrderFilterRightDialog && it.view != null } }
        assertEquals(1, tab.childFragmentManager.fragments.count { it is OrderFilterRightDialog })
    }

    /** A warehouse picked in the filter panel that is then closed unconfirmed (back) leaves the order list unfiltered. */
    @Test
    fun aWarehousePickedButNotConfirmedLeavesTheListWhole() {
        StandInSession.post("web/stock-srv/v0/warehouse/create", """{"name":"门店仓"}""")
        StandInSession.order(0, "20", "20")
        val (_, home, list) = ordersTab(1)
        val tab = nested(home).filterIsInstance<OrderTabFragment>().single()
        val filter = filterPanel(tab)
        standIn.tapOn(filter.requireView().findViewById(R.id.stockName))
        var shop: View? = null
        Wait.until("门店仓 to pick") {
            shop = filter.childFragmentManager.findFragmentByTag("OrderChooseStockDialog")?.view?.let { withText(it, "门店仓") }
            shop != null
        }
        standIn.tapOn(shop!!)
        Wait.until("门店仓 picked") { withText(filter.requireView().findViewById(R.id.stockName), "门店仓") != null }
        filter.requireDialog().onBackPressed()
        Wait.until("the filter panel closed") { tab.childFragmentManager.findFragmentByTag("OrderFilterRightDialog") == null }
        // an order made since in the store's first warehouse shows once the list is refreshed
        StandInSession.order(0, "30", "30")
        Wait.until("both orders") {
            Bus.post(OrderRefreshEvent())
            list.orderListAdapter?.data?.size == 2
        }
    }

    /** 历史 remarks asked for at the cashier while the connection to the server drops: the loading closes with the failure. */
    @Test
    fun theCashiersLoadingClosesWhenTheRemarkHistoryFails() {
        val orderId = StandInSession.order(0, "20", "5")
        val (host, _, list) = ordersTab(1)
        val detail = detail(host, list, orderId)
        val receive = detail.findViewById<Button>(R.id.btnReceive)
        Wait.until("the receive button") { receive.visibility == View.VISIBLE }
        val cashier = standIn.open(OrderCashierActivity::class.java, next(detail, "the cashier") { tap(receive) })
        Wait.until("the cashier's account, its loading closed") {
            cashier.findViewById<TextView>(R.id.tv_unit).text.isNotEmpty() && !ShadowDialog.getLatestDialog().isShowing }
        StubServer.get().holdNext("web/order-srv/v2/Common/remarkHistory")
        tap(cashier.findViewById<View>(R.id.remarkLayout))
        val loading = ShadowDialog.getLatestDialog()
        assertTrue(loading.isShowing)
        StubServer.stop()
        Wait.until("the loading closed") { !loading.isShowing }
    }

    @Test
    fun anOrderIsPaidAtTheCashierThenCancelledFromItsDetail() {
        val orderId = StandInSession.order(0, "20", "5")
        val (host, _, list) = ordersTab(1)
        val detail = detail(host, list, orderId)

        // take the 15 owed
        val receive = detail.findViewById<Button>(R.id.btnReceive)
        Wait.until("the receive button") { receive.visibility == View.VISIBLE }
        val cashierIntent = next(detail, "the cashier") { tap(receive) }
        val cashier = standIn.open(OrderCashierActivity::class.java, cashierIntent)
        Wait.until("the cashier's account") { cashier.findViewById<TextView>(R.id.tv_unit).text.isNotEmpty() }
        typeInto(cashier.findViewById<EditText>(R.id.amount), "15")
        tap(cashier.findViewById<View>(R.id.mSaveBtn))
        Wait.until("the payment") { cashier.isFinishing }
        assertEquals("paid", order(orderId)["payStatus"].asString)
        shadowOf(detail).receiveResult(cashierIntent, Activity.RESULT_OK, null)
        Wait.until("the paid order") { detail.findViewById<TextView>(R.id.tvPaidAmount).text.toString() == "20.00" }

        // back on the list, with no refresh asked for, the order's row reads it paid
        val rows = list.requireView().findViewById<androidx.recyclerview.widget.RecyclerView>(R.id.mRecyclerView)
        fun rowText(id: Int) = (rows.findViewHolderForAdapterPosition(list.orderListAdapter!!.headerLayoutCount)
            ?.itemView?.findViewById<TextView>(id))?.let { onScreen(it); it.text.toString() }
        detail.onBackPressed()
        returnTo(host, detail.intent, detail)
        Wait.until("the row paid") { rowText(R.id.payStatus) == "（已收款）" }

        // cancel it from its detail: the 20 paid go back to the walk-in client
        val again = detail(host, list, orderId)
        val cancelIntent = next(again, "the cancel screen") { tap(again.findViewById<View>(R.id.btnCancel)) }
        val cancel = standIn.open(CartOrderCancelActivity::class.java, cancelIntent)
        assertEquals("-20", cancel.findViewById<EditText>(R.id.payAmount).text.toString())
        val submit = cancel.findViewById<View>(R.id.mSubmitCancel)
        Wait.until("the cancel button") { submit.hasOnClickListeners() }
        tap(submit)
        Wait.until("the cancelled order") { cancel.isFinishing }
        assertEquals("canceled", order(orderId)["orderStatus"].asString)
        shadowOf(again).receiveResult(cancelIntent, Activity.RESULT_CANCELED, null)
        Wait.until("the cancelled detail") { again.findViewById<TextView>(R.id.tvOrderStatus).text.toString() == "已作废" }
        // and back on the list its row reads it cancelled
        again.onBackPressed()
        returnTo(host, again.intent, again)
        Wait.until("the row cancelled") { rowText(R.id.orderStatus) == "已取消" }
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    fun aQuickReceiptFromTheCartGoesToTheClientsBalance() {
        val clientId = StandInSession.post("web/ucenter-srv/v0/client/create", """{"companyName":"张记超市","name":"张三"}""")
            .asJsonObject["clientId"].asLong
        // as a user has the cart (its text sized as a phone draws it, native graphics): the client ordered before and is on
        // it (its 最近下单 shows), and the store has a second warehouse (the 仓库 row shows); 快速收款 is still reached
        StandInSession.order(clientId, "30", "30")
        StandInSession.post("web/order-srv/v1/Cart/SwitchClient", """{"businessId":$clientId}""")
        StandInSession.post("web/stock-srv/v0/warehouse/create", """{"name":"门店仓"}""")
        val (host, home) = home()
        val cart = nested(home).filterIsInstance<CartListFragment>().first()
        val lastOrder = cart.requireView().findViewById<TextView>(R.id.cart_client_last_order_time)
        Wait.until("the client's last order time") { lastOrder.text.isNotEmpty() }
        onScreen(lastOrder)
        onScreen(cart.requireView().findViewById(R.id.stock_choose))
        fun quick(amount: String) {
            val receipt = standIn.open(QuickReceiptReturnActivity::class.java, next(host, "the quick receipt") {
                tap(cart.requireView().findViewById<View>(R.id.QuickReceiptReturn)) })
            // a finger on the 客户 row opens the client picker; the client comes back from it
            val pick = next(receipt, "the client picker") { standIn.tapOn(receipt.findViewById<View>(R.id.clientName)) }
            shadowOf(receipt).receiveResult(pick, Activity.RESULT_OK, Intent().putExtra("Client", Client(clientId = clientId, name = "张三")))
            Wait.until("the receipt account") { receipt.findViewById<TextView>(R.id.tv_unit).text.isNotEmpty() }
            typeInto(receipt.findViewById<EditText>(R.id.amount), amount)
            tap(receipt.findViewById<View>(R.id.mSaveBtn))
            val status = started(receipt, "the pay status")
            assertEquals(PayStatusActivity::class.java.name, status.component!!.className)
            assertEquals("SUCCESS", status.getStringExtra("status"))
            assertTrue(receipt.isFinishing)
        }
        quick("50")
        assertEquals(50.0, StandInSession.get("web/ucenter-srv/v0/client/get/$clientId").asJsonObject["balance"].asDouble, 0.0)
        // a quick return (a negative amount) pays 20 back to the client, off its balance
        quick("-20")
        assertEquals(30.0, StandInSession.get("web/ucenter-srv/v0/client/get/$clientId").asJsonObject["balance"].asDouble, 0.0)
    }

    @Test
    fun aWaybillIsScannedItsCarrierPickedAndBoundToTheOrder() {
        val orderId = StandInSession.order(0, "20", "20")
        val (host, _, list) = ordersTab(1)
        val detail = detail(host, list, orderId)
        val logistics = standIn.open(OrderLogisticsActivity::class.java, next(detail, "the logistics") {
            tap(detail.findViewById<View>(R.id.btnLogistics)) })
        val createIntent = next(logistics, "the new waybill") { tap(logistics.findViewById<View>(R.id.btnAddNew)) }
        val create = standIn.open(CreateLogisticsActivity::class.java, createIntent)

        // a scanned number that fits two carriers: the user picks one
        val scan = next(create, "the scanner") { tap(create.findViewById<View>(R.id.imgViewScan)) }
        shadowOf(create).receiveResult(scan, Activity.RESULT_OK, Intent().putExtra("ScanQRCode", "7712345678901"))
        val pickIntent = next(create, "the carriers") { tap(create.findViewById<View>(R.id.layoutLogisticsCompany)) }
        val pick = standIn.open(SelectLogisticsCompanyActivity::class.java, pickIntent)
        val shippers = pick.adapter
        assertEquals(listOf("申通快递", "韵达快递"), shippers.data.map { it.shipperName })
        val shipperRows = onScreen(pick.findViewById(R.id.rv)) as androidx.recyclerview.widget.RecyclerView
        var yunda: View? = null
        Wait.until("韵达快递 on the screen") { yunda = shipperRows.findViewHolderForAdapterPosition(1)?.itemView; yunda != null }
        tap(yunda!!)
        assertEquals(Activity.RESULT_OK, shadowOf(pick).resultCode)
        shadowOf(create).receiveResult(pickIntent, Activity.RESULT_OK, shadowOf(pick).resultIntent)
        assertEquals("韵达快递", create.findViewById<TextView>(R.id.etLogisticsCompany).text.toString())

        // bound: the order's logistics list shows it
        tap(create.findViewById<View>(R.id.btnAddNew))
        Wait.until("the bound waybill") { create.isFinishing }
        shadowOf(logistics).receiveResult(createIntent, Activity.RESULT_OK, null)
        Wait.until("the order's waybill") {
            onScreen(logistics.findViewById(R.id.rv))
            logistics.adapter.data.map { it.logisticsCode } == listOf("7712345678901") }
    }
}
