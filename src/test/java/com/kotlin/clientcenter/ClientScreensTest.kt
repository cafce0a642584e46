package com.kotlin.clientcenter

import android.app.Activity
import android.content.Intent
import android.os.Looper
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.NumberPicker
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.RecyclerView
import com.kotlin.base.common.BaseApplication
import com.kotlin.base.data.protocol.order.OrderType
import com.kotlin.base.widgets.itemview.CommonTextItemView
import com.kotlin.base.widgets.toolbar.SearchFilterSubHeaderBar
import com.kotlin.base.widgets.toolbar.TabLayoutMarketHeaderBar
import com.kotlin.base.widgets.toolbar.TextMarketHeaderBar
import com.kotlin.business.data.finance.DebitBean
import com.kotlin.business.data.finance.base.StatementModel
import com.kotlin.clientcenter.ui.client.base.ClientBaseModifyFragment
import com.kotlin.clientcenter.ui.client.detail.ClientDetailActivity
import com.kotlin.clientcenter.ui.client.detail.ConsigneeAddressActivity
import com.kotlin.clientcenter.ui.client.detail.EditConsigneeAddressActivity
import com.kotlin.clientcenter.ui.client.detail.finance.BalanceFragment
import com.kotlin.clientcenter.ui.client.detail.finance.DebitFragment
import com.kotlin.clientcenter.ui.client.detail.finance.OrderReconciliationFragment
import com.kotlin.clientcenter.ui.client.detail.finance.ReceiptFragment
import com.kotlin.clientcenter.ui.client.detail.finance.ReceiptVerificationListFragment
import com.kotlin.clientcenter.adapter.finance.StatementListAdapter
import com.kotlin.clientcenter.ui.client.detail.finance.DebtStatementFragment
import com.kotlin.clientcenter.ui.client.detail.finance.StatementFragment
import com.kotlin.clientcenter.ui.client.detail.finance.StatementActivity
import com.kotlin.clientcenter.ui.client.detail.finance.base.BaseFinanceFilterListActivity
import com.kotlin.clientcenter.ui.client.detail.finance.base.CustomFinanceFilterPopupView
import com.kotlin.clientcenter.ui.client.edit.ClientAduitActivity
import com.kotlin.clientcenter.ui.client.edit.ClientEditActivity
import com.kotlin.clientcenter.ui.client.edit.ClientManualAddActivity
import com.kotlin.clientcenter.ui.client.home.ClientFragment
import com.kotlin.clientcenter.ui.client.home.OfficialFragment
import com.kotlin.clientcenter.ui.client.home.VisitorFragment
import com.kotlin.usercenter.ui.logininfo.regsister.CustomPickerDialogFragment
import com.kotlin.clientcenter.ui.client.home.dialog.ClientFilterRightDialogFragment
import com.kotlin.clientcenter.ui.client.home.dialog.StatementSortPopup
import com.zenvidex.xstore.launch.ShadowLogisticsCenter
import org.junit.Assert.assertEquals
import org.junit.Assert.assertSame
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import org.robolectric.util.ReflectionHelpers
import server.StubServer
import testing.StandInRule
import testing.withText
import testing.Wait
import testing.notWhiteOnWhite
import testing.returnTo
import testing.slideIn
import testing.framesUntilOnScreen
import testing.onScreen
import testing.tap
import testing.next
import com.kotlin.base.common.BaseConstant
import com.kotlin.base.data.bus.PrintContentEvent
import com.kotlin.base.rx.bus.Bus
import com.kotlin.ordercenter.ui.ElectronicStatementsActivity
import com.kotlin.ordercenter.ui.cart.home.CartListFragment
import com.kotlin.salescenter.home.SalesHomeFragment
import org.junit.Assert.assertTrue
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import java.io.File
import java.time.Duration
import java.util.Calendar
import java.util.TimeZone

/**
 * The client screens from the 客户 tab (ClientFragment, as the sales home shows it): each screen through ClientPresenter and
 * ClientComponent, against the stand-in server.
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = BaseApplication::class, shadows = [ShadowLogisticsCenter::class],
        instrumentedPackages = ["com.alibaba.android.arouter.core"])
class ClientScreensTest {

    class Host : AppCompatActivity() {
        override fun onCreate(savedInstanceState: android.os.Bundle?) {
            setTheme(R.style.AppTheme)
            super.onCreate(savedInstanceState)
        }
    }

    private lateinit var host: Host
    private lateinit var tab: ClientFragment

    /** The sales module is the one open (the client tab lives in the sales home). */
    @get:Rule val standIn = StandInRule(OrderType.sales.key)

    /** A client saved at the server by another device of the store: its id. */
    private fun client(company: String, mobile: String, vararg tagIds: Long): Long = StandInSession.post("web/ucenter-srv/v0/client/create",
        """{"companyName":"$company","name":"王五","mobile":"$mobile","status":"T","tagIds":${tagIds.toList()}}""").asJsonObject["clientId"].asLong

    /** The 客户 tab with its official list, once the list has loaded. */
    private fun openTab(): OfficialFragment {
        host = standIn.open(Host::class.java)
        tab = ClientFragment()
        host.supportFragmentManager.beginTransaction().add(android.R.id.content, tab).commitNow()
        tab.setUserVisibleHint(true)
        var list: OfficialFragment? = null
        Wait.until("the client list") {
            list = tab.childFragmentManager.fragments.filterIsInstance<OfficialFragment>().firstOrNull()
            list?.view != null && runCatching { list!!.adapter.data.isNotEmpty() || list!!.adapter.emptyView != null }.getOrDefault(false)
        }
        return list!!
    }

    private fun rows(list: OfficialFragment) = onScreen(list.requireView().findViewById<RecyclerView>(R.id.mRecyclerview)).let { list.adapter.data.map { it.companyName } }

    /** [text] typed into the form's field [edit], once it shows on the screen. */
    private fun typeInto(edit: TextView?, text: String) { onScreen(edit!!); edit.setText(text) }

    /** Touches the row of the listed client [company], once the list shows it. */
    private fun tapRow(list: OfficialFragment, company: String) {
        val rv = onScreen(list.requireView().findViewById<RecyclerView>(R.id.mRecyclerview)) as RecyclerView
        var row: View? = null
        Wait.until("the row of $company on screen") {
            val at = list.adapter.data.indexOfFirst { it.companyName == company }
            row = if (at < 0) null else rv.findViewHolderForAdapterPosition(at + list.adapter.headerLayoutCount)?.itemView
            row != null && row!!.height > 0
        }
        // one tap: the row takes no second tap within 1.5 s (counted from the phone's start, a clock that starts at 0 here)
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500))
        standIn.tapOn(row!!)
    }

    /** The sales home in a host of its own, its cart left on the client [clientId]: the cart, once it shows that client. */
    private fun cartLeftOn(clientId: Long): CartListFragment {
        StandInSession.post("web/order-srv/v1/Cart/SwitchClient", """{"businessId":$clientId}""")
        val home = SalesHomeFragment()
        standIn.open(Host::class.java).supportFragmentManager.beginTransaction().add(android.R.id.content, home).commitNow()
        var cart: CartListFragment? = null
        Wait.until("the cart on the client left in it") {
            cart = home.childFragmentManager.fragments.filterIsInstance<CartListFragment>().firstOrNull()
            cart?.view != null && cart!!.clientInfo.cart_client_id == clientId.toString()
        }
        return cart!!
    }

    /** The [cart] on the client [clientId]: its header shows [company]. */
    private fun cartOn(cart: CartListFragment, clientId: Long, company: String) = Wait.until("the cart on $company") {
        cart.clientInfo.cart_client_id == clientId.toString()
            && cart.requireView().findViewById<TextView>(R.id.tv_client_message).text.contains(company)
    }

    /** The detail of the listed client [company], opened from its row. */
    private fun detailFromTab(company: String): ClientDetailActivity {
        val list = openTab()
        tapRow(list, company)
        val intent = shadowOf(host).nextStartedActivity
        assertEquals(ClientDetailActivity::class.java.name, intent.component!!.className)
        return standIn.open(ClientDetailActivity::class.java, intent)
    }

    private fun formOf(activity: AppCompatActivity): ClientBaseModifyFragment {
        var form: ClientBaseModifyFragment? = null
        Wait.until("the client form") {
            form = activity.supportFragmentManager.fragments.filterIsInstance<ClientBaseModifyFragment>().firstOrNull()
            form?.view?.findViewById<CommonTextItemView>(R.id.mUserName) != null && form!!.authorizationElements != null
        }
        return form!!
    }

    private fun item(form: ClientBaseModifyFragment, id: Int) = form.requireView().findViewById<CommonTextItemView>(id)

    private fun amount(text: CharSequence?) = text?.toString()?.replace(",", "")?.toDoubleOrNull()

    /** A finger's pull down the screen from where [from] shows, released 200dp lower (past the refresh header's height), as its window routes it. */
    private fun pullDown(from: View) {
        onScreen(from)
        val at = IntArray(2).also { from.getLocationInWindow(it) }
        val x = at[0] + from.width / 2f
        val y = at[1] + from.height / 2f
        val step = 20 * from.resources.displayMetrics.density
        from.rootView.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0))
        for (i in 1..10) from.rootView.dispatchTouchEvent(MotionEvent.obtain(0, 10L * i, MotionEvent.ACTION_MOVE, x, y + step * i, 0))
        from.rootView.dispatchTouchEvent(MotionEvent.obtain(0, 120, MotionEvent.ACTION_UP, x, y + step * 10, 0))
        shadowOf(Looper.getMainLooper()).idle()
    }

    /** The statement [page]'s sort icon opens its sort popup ([popup]); 创建时间 ↓ in it. */
    private fun sortNewestFirst(page: View, popup: () -> StatementSortPopup?) {
        tap(page.findViewById(R.id.imgViewSort))
        Wait.until("the sort popup") { popup()?.isShowing == true }
        // it shows just below its control: the popup's content starts where the control ends
        val control = page.findViewById<View>(R.id.imgViewSort)
        val content = popup()!!.contentView
        Wait.until("the sort popup just below 排序") {
            val c = IntArray(2).also { control.getLocationOnScreen(it) }
            val p = IntArray(2).also { content.getLocationOnScreen(it) }
            content.height > 0 && Math.abs(p[1] - (c[1] + control.height)) <= 4 * control.resources.displayMetrics.density
        }
        standIn.tapOn(popup()!!.contentView.findViewById<View>(R.id.createdAt).findViewById(R.id.image_sort_down))
    }

    /** A finger's tap on the item under [wheel]'s chosen one: the wheel turns on to it, [item]. */
    private fun turnOn(wheel: NumberPicker, item: String) {
        standIn.tapOn(wheel, 5 / 6f)
        Wait.until("the wheel on $item") { wheel.computeScroll(); wheel.displayedValues[wheel.value] == item }
    }

    /** The statement [page]'s time control (or [control]) opens its time filter over [screen]; the quick time [quick] in it, confirmed. */
    private fun pickTime(screen: Activity, page: View, quick: Int, control: View = page.findViewById(R.id.tvTime)) {
        tap(control)
        val decor = screen.window.decorView as ViewGroup
        var filter: CustomFinanceFilterPopupView? = null
        Wait.until("the time filter") {
            filter = (0 until decor.childCount).map(decor::getChildAt).filterIsInstance<CustomFinanceFilterPopupView>().firstOrNull()
            filter?.isShow == true
        }
        standIn.tapOn(filter!!.findViewById(quick))
        standIn.tapOn(filter!!.findViewById(R.id.confirm))
    }

    @Test
    fun browseAndFilterClients() {
        val tag = StandInSession.post("web/tag-srv/v0/tag/client", """{"tagName":"批发"}""").asJsonObject["tagId"].asLong
        val east = client("东街超市", "13900000001", tag)
        val west = client("西街超市", "13900000002")
        val cart = cartLeftOn(west)

        val list = openTab()
        Wait.until("the clients") { rows(list).toSet() == setOf("东街超市", "西街超市") }

        // the filter's client tag 批发, confirmed, lists the clients that carry it
        var dialog: ClientFilterRightDialogFragment? = null
        Wait.until("the filter") {
            tap(list.requireView().findViewById<SearchFilterSubHeaderBar>(R.id.mSearchFilterBar).rightIcon)
            dialog = list.childFragmentManager.fragments.filterIsInstance<ClientFilterRightDialogFragment>().firstOrNull()
            dialog?.view != null
        }
        val panel = dialog!!.requireView()
        standIn.tapOn(panel.findViewById<View>(R.id.client_tag))
        val tags = panel.findViewById<RecyclerView>(R.id.mTagRv)
        Wait.until("the client tags") { onScreen(tags); tags.childCount == 2 }
        tap(tags.getChildAt(1))
        tap(panel.findViewById<View>(R.id.btn_confirm))
        Wait.until("the tagged clients") { rows(list) == listOf("东街超市") }

        // the row's 开单 opens the sales cart on 东街超市, not on the client the cart was left on
        val rv = list.requireView().findViewById<RecyclerView>(R.id.mRecyclerview)
        var order: View? = null
        Wait.until("东街超市's 开单 with the list's rights") {
            order = rv.findViewHolderForAdapterPosition(list.adapter.headerLayoutCount)?.itemView?.findViewById(R.id.btton_order)
            list.adapter.hasAuthorization && (order?.height ?: 0) > 0
        }
        standIn.tapOn(order!!)
        cartOn(cart, east, "东街超市")
    }

    /** The filter's 今日 lists the clients made on Beijing's today (the app's days), whatever the host's zone and hour. */
    @Test
    fun todayFindsTodaysClients() {
        // the host's clock 18:00 of Beijing's yesterday, whatever hour it is (a zone 6 hours short of Beijing's midnight)
        val hostZone = TimeZone.getDefault()
        val beijingHour = Calendar.getInstance(TimeZone.getTimeZone("GMT+08:00"))[Calendar.HOUR_OF_DAY]
        TimeZone.setDefault(TimeZone.getTimeZone(String.format("GMT%+03d:00", 2 - beijingHour)))
        try {
            client("东街超市", "13900000001")
            // a client made tomorrow, by the stand-in's clock
            StubServer.get().advanceClockDays(1)
            client("西街超市", "13900000002")
            val list = openTab()
            Wait.until("the clients") { rows(list).toSet() == setOf("东街超市", "西街超市") }
            var dialog: ClientFilterRightDialogFragment? = null
            tap(list.requireView().findViewById<SearchFilterSubHeaderBar>(R.id.mSearchFilterBar).rightIcon)
            Wait.until("the filter") {
                dialog = list.childFragmentManager.fragments.filterIsInstance<ClientFilterRightDialogFragment>().firstOrNull()
                dialog?.view != null
            }
            tap(dialog!!.requireView().findViewById(R.id.today))
            tap(dialog!!.requireView().findViewById(R.id.btn_confirm))
            Wait.until("today's clients") { rows(list) == listOf("东街超市") }
        } finally {
            TimeZone.setDefault(hostZone)
        }
    }

    /** A client saved with no mobile number (the form leaves it optional) shows no phone on its row. */
    @Test
    fun clientWithoutMobileShowsNoPhone() {
        StandInSession.post("web/ucenter-srv/v0/client/create", """{"companyName":"南街超市","name":"王五","status":"T","tagIds":[]}""")
        val list = openTab()
        val rv = onScreen(list.requireView().findViewById<RecyclerView>(R.id.mRecyclerview)) as RecyclerView
        var row: View? = null
        Wait.until("the row of 南街超市") {
            row = rv.findViewHolderForAdapterPosition(list.adapter.headerLayoutCount)?.itemView
            row?.findViewById<TextView>(R.id.tv_company)?.text?.toString() == "南街超市"
        }
        assertEquals("", row!!.findViewById<TextView>(R.id.phone).text.toString())
    }

    /** 报价类型 tapped on the add form while the connection to the server drops: the loading closes with the failure. */
    @Test
    fun theLoadingClosesWhenThePriceTypesFail() {
        val add = standIn.open(ClientManualAddActivity::class.java, Intent(BaseApplication.context, ClientManualAddActivity::class.java).putExtra("title", "新增客户"))
        val form = formOf(add)
        Wait.until("the default price type") { item(form, R.id.offerTypeName).getRightValueText() == "零售价" }
        // the staff list, asked for with the price types, is in once its choice opens: no answer is left to close the loading
        standIn.tapOn(item(form, R.id.staffName))
        Wait.until("the staff choice, the loading closed") { shadowOf(add).nextStartedActivity != null && !ShadowDialog.getLatestDialog().isShowing }
        StubServer.get().holdNext("web/goods-srv/v1/Config/GetPriceTypeList")
        standIn.tapOn(item(form, R.id.offerTypeName))
        val loading = ShadowDialog.getLatestDialog()
        assertTrue(loading.isShowing)
        StubServer.stop()
        Wait.until("the loading closed") { !loading.isShowing }
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    fun addAndEditAClient() {
        // a visitor: someone who signed up in the store's mall, listed under 访客
        StubServer.get().recordVisitor(StandInSession.get("web/ucenter-srv/v0/account/info").asJsonObject["companyId"].asLong, "张三", "13900000009")
        // add: the header's add icon opens the manual add screen once the list's rights are in
        val list = openTab()
        val header = tab.requireView().findViewById<TabLayoutMarketHeaderBar>(R.id.mTabLayoutMarketHeaderBar)
        var next: Intent? = null
        Wait.until("the + on the white header") { notWhiteOnWhite(onScreen(header.rightIcon)) }
        Wait.until("the add screen") { tap(header.rightIcon); next = shadowOf(host).nextStartedActivity; next != null }
        assertEquals(ClientManualAddActivity::class.java.name, next!!.component!!.className)
        val add = standIn.open(ClientManualAddActivity::class.java, next)
        val form = formOf(add)
        typeInto(item(form, R.id.company_name).getRightEditView(), "南街超市")
        // submitted with no contact, the form says what is missing
        tap(form.requireView().findViewById<View>(R.id.mSubmitClient))
        val contactTip = item(form, R.id.mUserName).findViewById<TextView>(R.id.error_tip)
        Wait.until("the contact's message") { contactTip.isShown && contactTip.text.toString() == "请输入联系人" }
        typeInto(item(form, R.id.mUserName).getRightEditView(), "李四")
        typeInto(item(form, R.id.mPhone).getRightEditView(), "13700000001")
        // 所属地区: the district picker's first choices (北京市 北京市 东城区), confirmed
        standIn.tapOn(item(form, R.id.item_detail_eara))
        var picker: CustomPickerDialogFragment<*>? = null
        Wait.until("the district picker") {
            picker = form.childFragmentManager.fragments.filterIsInstance<CustomPickerDialogFragment<*>>().firstOrNull()
            picker?.view != null
        }
        tap(picker!!.requireView().findViewById<View>(R.id.btn_ok))
        Wait.until("the chosen area") { item(form, R.id.item_detail_eara).getRightValueText() == "北京市 北京市 东城区" }
        tap(form.requireView().findViewById<View>(R.id.mSubmitClient))
        Wait.until("the saved client") { add.isFinishing }
        assertEquals(Activity.RESULT_OK, shadowOf(add).resultCode)
        shadowOf(host).receiveResult(next, Activity.RESULT_OK, null)
        Wait.until("the added client in the list") { rows(list) == listOf("南街超市") }

        // edit: the detail's edit icon opens the form with the saved client; the update closes it
        tapRow(list, "南街超市")
        val detailIntent = shadowOf(host).nextStartedActivity
        val detail = standIn.open(ClientDetailActivity::class.java, detailIntent)
        var editIntent: Intent? = null
        val editIcon = detail.findViewById<TextMarketHeaderBar>(R.id.mHeaderBar).rightIcon
        Wait.until("the edit icon on the white header") { notWhiteOnWhite(onScreen(editIcon)) }
        Wait.until("the edit screen") {
            tap(editIcon)
            editIntent = shadowOf(detail).nextStartedActivity; editIntent != null }
        assertEquals(ClientEditActivity::class.java.name, editIntent!!.component!!.className)
        val edit = standIn.open(ClientEditActivity::class.java, editIntent)
        val editForm = formOf(edit)
        Wait.until("the saved client in the form") { item(editForm, R.id.company_name).getRightValueText() == "南街超市" }
        // its 所属地区 shows the area saved with it
        Wait.until("the saved area in the form") { onScreen(item(editForm, R.id.item_detail_eara)); item(editForm, R.id.item_detail_eara).getRightValueText() == "北京市北京市东城区" }
        typeInto(item(editForm, R.id.mUserName).getRightEditView(), "赵六")
        tap(editForm.requireView().findViewById<View>(R.id.mSubmitClient))
        Wait.until("the edited client") { edit.isFinishing }
        assertEquals(Activity.RESULT_OK, shadowOf(edit).resultCode)
        // back on the list from the detail, the list shows the new contact
        shadowOf(host).receiveResult(detailIntent, Activity.RESULT_CANCELED, null)
        Wait.until("the edited client in the list") { list.adapter.data.firstOrNull()?.name == "赵六" }

        // delivery addresses: 收货地址 lists the client's (one saved by another device of the store, the default);
        // 新增收货地址 with 广东省 广州市 天河区 picked in 所在地区 adds one, whose row shows its area
        StandInSession.post("web/ucenter-srv/v0/client/saveAddress", """{"userId":${detail.clientId},"name":"王五","mobile":"13700000002","address":"北街2号"}""")
        val addressesIntent = next(detail, "the address list") { standIn.tapOn(detail.findViewById(R.id.ctivConsigneeAddress)) }
        val addresses = standIn.open(ConsigneeAddressActivity::class.java, addressesIntent)
        val addressRows = addresses.findViewById<RecyclerView>(R.id.rv)
        Wait.until("the saved address") { onScreen(addressRows); addresses.adapter.data.size == 1 }
        val addIntent = next(addresses, "the address editor") { standIn.tapOn(addresses.findViewById(R.id.btnAddNew)) }
        val adding = standIn.open(EditConsigneeAddressActivity::class.java, addIntent)
        typeInto(adding.findViewById(R.id.etConsignee), "钱七")
        typeInto(adding.findViewById(R.id.etPhone), "13700000003")
        typeInto(adding.findViewById(R.id.etDetailedAddress), "天河路1号")
        standIn.tapOn(adding.findViewById(R.id.tvArea))
        var districts: CustomPickerDialogFragment<*>? = null
        Wait.until("the district picker") {
            districts = adding.supportFragmentManager.fragments.filterIsInstance<CustomPickerDialogFragment<*>>().firstOrNull()
            districts?.view != null
        }
        val wheels = districts!!.requireView().findViewById<ViewGroup>(R.id.mOptionsPickerView)
        turnOn(wheels.getChildAt(0) as NumberPicker, "广东省")
        turnOn(wheels.getChildAt(2) as NumberPicker, "天河区")
        tap(districts!!.requireView().findViewById<View>(R.id.btn_ok))
        Wait.until("the picked area") { adding.findViewById<TextView>(R.id.tvArea).text.toString() == "广东省 广州市 天河区" }
        tap(adding.findViewById<View>(R.id.btnSave))
        returnTo(addresses, addIntent, adding)
        val addressRow = { street: String ->
            val at = addresses.adapter.data.indexOfFirst { it.address == street }
            if (at < 0) null else addressRows.findViewHolderForAdapterPosition(at)?.itemView
        }
        Wait.until("the added address's area on its row") {
            addressRow("天河路1号")?.findViewById<TextView>(R.id.tvArea)?.text?.toString() == "广东省广州市天河区" }
        // its row's edit control opens the editor, whose 所在地区 shows the saved area; the edit is saved
        val editAddressIntent = next(addresses, "the address editor") { standIn.tapOn(addressRow("天河路1号")!!.findViewById(R.id.imgViewEditAddress)) }
        val editing = standIn.open(EditConsigneeAddressActivity::class.java, editAddressIntent)
        Wait.until("the saved area in the editor") { onScreen(editing.findViewById(R.id.tvArea)); editing.findViewById<TextView>(R.id.tvArea).text.toString() == "广东省广州市天河区" }
        typeInto(editing.findViewById(R.id.etDetailedAddress), "天河路2号")
        tap(editing.findViewById<View>(R.id.btnSave))
        returnTo(addresses, editAddressIntent, editing)
        Wait.until("the edited address") { addressRow("天河路2号") != null }
        // its delete control, confirmed, deletes it
        standIn.tapOn(addressRow("天河路2号")!!.findViewById(R.id.tvDelete))
        standIn.tapOn(ShadowDialog.getLatestDialog().findViewById(R.id.confirm))
        Wait.until("the address deleted") { addresses.adapter.data.map { it.address } == listOf("北街2号") }

        // approve: 访客's 审核 opens 审核客户 with the visitor; submitted with its client's name, the visitor is listed under
        // 正式客户 and no more under 访客
        val visitors = tab.childFragmentManager.fragments.filterIsInstance<VisitorFragment>().single()
        slideIn(host, withText(header, "访客")!!, visitors)
        val visitorRows = visitors.requireView().findViewById<RecyclerView>(R.id.mRecyclerview)
        var audit: View? = null
        Wait.until("the visitor's 审核") {
            audit = (0 until visitorRows.childCount).map { visitorRows.getChildAt(it) }.firstOrNull { withText(it, "张三") != null }?.findViewById(R.id.btton_order)
            (audit?.height ?: 0) > 0
        }
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500))
        standIn.tapOn(audit!!)
        val auditIntent = shadowOf(host).nextStartedActivity
        assertEquals(ClientAduitActivity::class.java.name, auditIntent.component!!.className)
        val auditScreen = standIn.open(ClientAduitActivity::class.java, auditIntent)
        val auditForm = formOf(auditScreen)
        Wait.until("the visitor in the form") { item(auditForm, R.id.mUserName).getRightValueText() == "张三" }
        typeInto(item(auditForm, R.id.company_name).getRightEditView(), "北街超市")
        tap(auditForm.requireView().findViewById<View>(R.id.mSubmitClient))
        returnTo(host, auditIntent, auditScreen)
        Wait.until("no visitor left") { (0 until visitorRows.childCount).none { withText(visitorRows.getChildAt(it), "张三") != null } }
        slideIn(host, withText(header, "正式客户")!!, list)
        Wait.until("the approved visitor under 正式客户") { rows(list).toSet() == setOf("南街超市", "北街超市") }
    }

    @Test
    fun clientDetailAndItsDebts() {
        val id = client("北街超市", "13900000003")
        val order = StandInSession.order(id, "100", "30")
        val cart = cartLeftOn(client("北塘副食店", "13900000007"))

        val detail = detailFromTab("北街超市")
        val debt = detail.findViewById<CommonTextItemView>(R.id.mItemDebt)
        Wait.until("the debt") { amount(debt.getRightValueText()) == 70.0 }

        // its debts tab lists the order still owed
        val next = next(detail, "the debts screen") { standIn.tapOn(debt) }
        assertEquals(BaseFinanceFilterListActivity::class.java.name, next.component!!.className)
        val tabs = standIn.open(BaseFinanceFilterListActivity::class.java, next)
        var debit: DebitFragment? = null
        Wait.until("the debts") {
            debit = tabs.supportFragmentManager.fragments.filterIsInstance<DebitFragment>().firstOrNull()
            (debit?.dataSize ?: 0) > 0
        }
        val rows = ReflectionHelpers.callInstanceMethod<List<DebitBean>>(debit, "getMItemList")
        assertEquals(listOf(order), rows.map { it.orderId })
        // the row is dated by the debt's last change: nothing was settled since the order
        val list = debit!!.requireView().findViewById<RecyclerView>(R.id.mRecyclerView)
        Wait.until("the debt's row on the screen") { onScreen(list); list.childCount > 0 }
        assertEquals(rows[0].createdAt, list.getChildAt(0).findViewById<TextView>(R.id.updatedAt).text.toString())
        // the header's 筛选 opens the range popup: 昨日 lists no debt (the order was placed today)
        pickTime(tabs, debit!!.requireView(), R.id.yestaday, tabs.findViewById<TextMarketHeaderBar>(R.id.mTabHeaderBar).rightIcon)
        Wait.until("yesterday's debts") { debit!!.requireView().findViewById<TextView>(R.id.tv_time).text == "昨日" && debit!!.dataSize == 0 }

        // the detail's 开单 opens the sales cart on 北街超市, not on the client the cart was left on
        val openOrder = detail.findViewById<TextView>(R.id.openOrder)
        Wait.until("开单 with the detail's rights") { detail.authorizationElements != null && openOrder.hasOnClickListeners() }
        standIn.tapOn(onScreen(openOrder))
        cartOn(cart, id, "北街超市")

        // 130 received (70 on the order, 60 put on the balance), then 25 of the balance spent on an order: 客户预存款's
        // 合计 are those of the range, as its rows are: this month 增加 60 and 减少 25, yesterday no row and nothing
        val ledgerId = StandInSession.post("web/finance-srv/v0/ledger/listByCompanyId", "{}").asJsonArray[0].asJsonObject["ledgerId"].asLong
        StandInSession.post("web/finance-srv/v0/client/quickReceipt", """{"paymentUserId":$id,"receiptAmount":13000,"receiptLedgerId":$ledgerId}""")
        StandInSession.post("web/order-srv/v1/Order/Receive", """{"orderId":${StandInSession.order(id, "25", "0")},"balance":25}""")
        val balances = standIn.open(BaseFinanceFilterListActivity::class.java, testing.next(detail, "the balance screen") { standIn.tapOn(detail.findViewById(R.id.mItemBalance)) })
        var balance: BalanceFragment? = null
        val totals = { listOf(balance!!.receiptAmountView, balance!!.payAmountView).map { amount(it?.text) } }
        Wait.until("this month's balance") {
            balance = balances.supportFragmentManager.fragments.filterIsInstance<BalanceFragment>().firstOrNull()
            balance?.dataSize == 2 && totals() == listOf(60.0, 25.0)
        }
        pickTime(balances, balance!!.requireView(), R.id.yestaday, balances.findViewById<TextMarketHeaderBar>(R.id.mTabHeaderBar).rightIcon)
        Wait.until("yesterday's balance") {
            balance!!.requireView().findViewById<TextView>(R.id.tv_time).text == "昨日" && balance!!.dataSize == 0 && totals() == listOf(0.0, 0.0)
        }
    }

    @Test
    fun debtSummaryRowsAreDated() {
        val id = client("西湖超市", "13900000006")
        // an order of 35 days ago (the stand-in's clock set back for it), 10 of it received this month on the order (its cashier's Receive)
        StubServer.get().advanceClockDays(-35)
        val old = StandInSession.order(id, "40", "0")
        StubServer.get().advanceClockDays(35)
        StandInSession.order(id, "100", "30")
        val ledgerId = StandInSession.post("web/finance-srv/v0/ledger/listByCompanyId", "{}").asJsonArray[0].asJsonObject["ledgerId"].asLong
        StandInSession.post("web/order-srv/v1/Order/Receive", """{"orderId":$old,"balance":0,"receive":{"amount":10,"ledgerId":$ledgerId}}""")
        StandInSession.post("web/finance-srv/v0/client/quickReceipt", """{"paymentUserId":$id,"receiptAmount":2000,"receiptLedgerId":$ledgerId}""")
        val received = StandInSession.get("web/finance-srv/v0/client/receipt?userId=$id").asJsonObject["data"].asJsonArray[0].asJsonObject["createdAt"].asString

        // 欠款汇总 lists the client's receipts, each row dated when it was made
        val detail = detailFromTab("西湖超市")
        val summary = detail.findViewById<CommonTextItemView>(R.id.mItemDebtTotal)
        var next: Intent? = null
        Wait.until("the debt summary screen") { standIn.tapOn(summary); next = shadowOf(detail).nextStartedActivity; next != null }
        val tabs = standIn.open(BaseFinanceFilterListActivity::class.java, next)
        var statement: StatementFragment? = null
        Wait.until("the debt summary") {
            statement = tabs.supportFragmentManager.fragments.filterIsInstance<StatementFragment>().firstOrNull()
            (statement?.dataSize ?: 0) > 0
        }
        val list = onScreen(statement!!.requireView().findViewById<RecyclerView>(R.id.mRecyclerView)) as RecyclerView
        Wait.until("the receipt's row") { list.childCount > 0 }
        assertEquals(received, onScreen(list.getChildAt(0).findViewById<TextView>(R.id.updatedAt)).let { (it as TextView).text.toString() })
        // this month's debt at its start and its end: the old order's 40 (the other was placed in it), then 80 (140 less 30 paid, 10 and 20 received)
        Wait.until("the month's start and end debt") { listOf(statement!!.mReceiptAmount, statement!!.mPayAmount).map { amount(it?.text) } == listOf(40.0, 80.0) }
        // its rows are the payments 收款记录 lists, those taken on the orders too, each at its time with its order's number:
        // the 20 received, the old order's 10 and the checkout's 30
        val paid = StandInSession.get("web/finance-srv/v0/client/receipt?userId=$id").asJsonObject["data"].asJsonArray
            .map { it.asJsonObject.let { p -> p["orderNo"]?.takeUnless { o -> o.isJsonNull }?.asString to p["createdAt"].asString } }
        Wait.until("the payments on the orders as rows") {
            ReflectionHelpers.callInstanceMethod<List<StatementModel>>(statement, "getMItemList").map { it.orderNo to it.updatedAt } == paid
        }

        // 收款记录 lists the month's receipts taken on the orders too, each with its number: the checkout's 30, the old
        // order's 10 and the 20: 累计笔数 3, 累计金额 60
        val receipts = standIn.open(BaseFinanceFilterListActivity::class.java, testing.next(detail, "the receipts screen") { standIn.tapOn(detail.findViewById(R.id.lastReceiptAt)) })
        Wait.until("the month's receipts") {
            val list = receipts.supportFragmentManager.fragments.filterIsInstance<ReceiptFragment>().firstOrNull()
            list?.dataSize == 3 && listOf(list!!.receiptAmountView, list.payAmountView).map { amount(it?.text) } == listOf(3.0, 60.0)
        }
    }

    /** The detail's 收款记录 row dates the last payment, one on an order too; 客户预存款 lists each change of the balance. */
    @Test
    fun balanceChangesAreRows() {
        // 80 received on an order of 50: 30 put on the balance, the client's only payment
        val id = client("东湖超市", "13900000008")
        StandInSession.order(id, "50", "80")
        val paidAt = StandInSession.get("web/finance-srv/v0/client/receipt?userId=$id").asJsonObject["data"].asJsonArray[0].asJsonObject["createdAt"].asString
        val detail = detailFromTab("东湖超市")
        Wait.until("the last payment's day") {
            detail.findViewById<CommonTextItemView>(R.id.lastReceiptAt).getRightValueText() == "最近收款" + paidAt.substring(0, 10).replace('-', '.')
        }
        // 收款记录 counts the 80 taken, the 30 beyond the order too
        val receipts = standIn.open(BaseFinanceFilterListActivity::class.java, testing.next(detail, "the receipts screen") { standIn.tapOn(detail.findViewById(R.id.lastReceiptAt)) })
        Wait.until("the 80 taken") {
            val list = receipts.supportFragmentManager.fragments.filterIsInstance<ReceiptFragment>().firstOrNull()
            list?.dataSize == 1 && listOf(list!!.receiptAmountView, list.payAmountView).map { amount(it?.text) } == listOf(1.0, 80.0)
        }

        // the 30 spent on an order of 40 by 收款并核销 with the balance: 增加 30 and 减少 30, a row each
        StandInSession.order(id, "40", "0")
        StandInSession.post("web/finance-srv/v0/client/batchReceipt", """{"clientId":$id,"receiptType":2,"receiptAmount":"0","useBalance":1}""")
        val balances = standIn.open(BaseFinanceFilterListActivity::class.java, testing.next(detail, "the balance screen") { standIn.tapOn(detail.findViewById(R.id.mItemBalance)) })
        Wait.until("the balance's rows") {
            val list = balances.supportFragmentManager.fragments.filterIsInstance<BalanceFragment>().firstOrNull()
            list?.dataSize == 2 && listOf(list!!.receiptAmountView, list.payAmountView).map { amount(it?.text) } == listOf(30.0, 30.0)
        }
    }

    @Test
    fun settleChosenDebts() {
        val id = client("中街超市", "13900000004")
        StandInSession.order(id, "100", "30")
        StandInSession.order(id, "80", "30")

        // 收款并核销, by chosen orders: the list of orders owed, all chosen, adds up what is owed
        val detail = detailFromTab("中街超市")
        val check = detail.findViewById<TextView>(R.id.tv_collection_check)
        Wait.until("the client's rights") {
            tap(check); detail.popupWindow?.isShowing == true }
        tap(detail.popupWindow!!.findViewById<View>(R.id.receiptTypeIdList))
        val next = shadowOf(detail).nextStartedActivity
        assertEquals(BaseFinanceFilterListActivity::class.java.name, next.component!!.className)
        val tabs = standIn.open(BaseFinanceFilterListActivity::class.java, next)
        var owed: ReceiptVerificationListFragment? = null
        Wait.until("the orders owed") {
            owed = tabs.supportFragmentManager.fragments.filterIsInstance<ReceiptVerificationListFragment>().firstOrNull()
            owed?.dataSize == 2
        }
        // one order chosen by its row, then the list pulled to reload it: the reloaded orders are none chosen, and
        // neither is an amount
        val owedRows = onScreen(owed!!.requireView().findViewById(R.id.mRecyclerView)) as RecyclerView
        Wait.until("the rows of the orders owed") { owedRows.childCount == 2 }
        tap(owedRows.getChildAt(0))
        assertTrue(amount(owed!!.selectAmountView!!.text)!! > 0.0)
        pullDown(owedRows.getChildAt(0))
        Wait.until("the reloaded orders, no amount chosen") { amount(owed!!.selectAmountView!!.text) == 0.0 }
        // 全选 sits in the row that takes the tap
        assertSame(owed!!.checkoutLayout, owed!!.checkoutView!!.parent)
        onScreen(owed!!.requireView().findViewById(R.id.mRecyclerView))
        tap(owed!!.checkoutLayout!!)
        assertEquals(120.0, amount(owed!!.selectAmountView!!.text))
        // 下一步 hands the chosen orders to the sales module's cashier and closes the list
        tap(owed!!.nextLayout!!)
        Wait.until("the hand-off") { tabs.isFinishing }
    }

    @Test
    fun clientStatement() {
        val id = client("南湖超市", "13900000005")
        // an order of 35 days ago, before this month's first day (the stand-in's clock set back for it)
        StubServer.get().advanceClockDays(-35)
        StandInSession.order(id, "50", "0")
        StubServer.get().advanceClockDays(35)
        val order = StandInSession.order(id, "100", "30")

        // 客户对账 opens the statement: what was ordered and what was received
        val detail = detailFromTab("南湖超市")
        val statementItem = detail.findViewById<CommonTextItemView>(R.id.ctvStatement)
        var next: Intent? = null
        Wait.until("the statement screen") { standIn.tapOn(statementItem); next = shadowOf(detail).nextStartedActivity; next != null }
        assertEquals(StatementActivity::class.java.name, next!!.component!!.className)
        val statement = standIn.open(StatementActivity::class.java, next)
        var first: DebtStatementFragment? = null
        Wait.until("the statement") {
            first = statement.supportFragmentManager.fragments.filterIsInstance<DebtStatementFragment>().firstOrNull()
            first?.view?.let { amount(it.findViewById<TextView>(R.id.tvAllReceivables).text) } == 100.0
        }
        assertEquals(30.0, amount(first!!.requireView().findViewById<TextView>(R.id.tvAllProceeds).text))
        // 创建时间 ↓ closes the sort popup and lists the records newest first: the order's receipt, then the order
        val records = { first!!.statementAdapter.data.map { it.orderId to it.recordsType } }
        assertEquals(listOf(order to 1, order to 4), records())
        sortNewestFirst(first!!.requireView()) { first!!.sortPopup }
        Wait.until("the records newest first") { first!!.sortPopup?.isShowing == false && records() == listOf(order to 4, order to 1) }
        // the time control: 昨日 lists nothing; 本月 this month's records, not the older order's
        val time = first!!.requireView().findViewById<TextView>(R.id.tvTime)
        pickTime(statement, first!!.requireView(), R.id.yestaday)
        Wait.until("yesterday's records") { time.text == "昨日" && records().isEmpty() }
        pickTime(statement, first!!.requireView(), R.id.month)
        Wait.until("this month's records") { time.text == "本月" && records() == listOf(order to 4, order to 1) }

        // 电子对账单: the statement drawn by the server, a line each: title, days, the order, its receipt, the totals
        tap(statement.findViewById<View>(R.id.imgViewElectronicStatement))
        var image: Intent? = null
        Wait.until("the statement image") { image = shadowOf(statement).nextStartedActivity; image != null }
        assertEquals("com.kotlin.ordercenter.ui.ElectronicStatementsActivity", image!!.component!!.className)
        val url = image!!.getStringArrayListExtra("imageUrls")!!.single()
        assertEquals(24 + 5 * 36, javax.imageio.ImageIO.read(java.net.URL(url)).height)
        // 订单对账: a touch on the middle of its tab (clear of the header's icons) turns to its page
        standIn.tapOn(withText(statement.findViewById(R.id.magic_indicator), "订单对账")!!)
        Wait.until("the 订单对账 page") { statement.findViewById<androidx.viewpager.widget.ViewPager>(R.id.viewPager).currentItem == 1 }
        // there, with a second order of this month: 昨日 lists no order, 本月 this month's (not the older one), and
        // 创建时间 ↓ closes the sort popup and lists them newest first
        val second = StandInSession.order(id, "80", "0")
        val orders = statement.supportFragmentManager.fragments.filterIsInstance<OrderReconciliationFragment>().single()
        val orderRows = { orders.adapter.data.map { it.orderId?.toLong() } }
        // the page slides in until its controls, the sort icon at its right the last, are on the screen
        framesUntilOnScreen(orders.requireView().findViewById(R.id.imgViewSort))
        pickTime(statement, orders.requireView(), R.id.yestaday)
        Wait.until("yesterday's orders") { orderRows().isEmpty() }
        pickTime(statement, orders.requireView(), R.id.month)
        Wait.until("this month's orders") { orderRows() == listOf(order, second) }
        sortNewestFirst(orders.requireView()) { orders.sortPopup }
        Wait.until("the orders newest first") { orders.sortPopup?.isShowing == false && orderRows() == listOf(second, order) }

        // 保存到相册 downloads the picture from the server into the album
        val pictures = standIn.open(ElectronicStatementsActivity::class.java, image)
        shadowOf(pictures.application).grantPermissions(android.Manifest.permission.READ_EXTERNAL_STORAGE, android.Manifest.permission.WRITE_EXTERNAL_STORAGE)
        tap(pictures.findViewById(R.id.layoutSaveToAlbum))
        Wait.until("the saved statement") { ShadowToast.getTextOfLatestToast() == "已保存图片到相册" }
        assertEquals(24 + 5 * 36, javax.imageio.ImageIO.read(File(BaseConstant.IMAGEDIR, url.substringAfterLast('/'))).height)

        // 打印 prints the statement on the store's cloud printer: the printer has the job with the statement's lines
        StubServer.get().recordPrintersBought(3, 1)
        StandInSession.post("web/print-srv/v0/print/device-set", """{"deviceId":"P1","deviceKey":"K1","type":3}""")
        val jobs = mutableListOf<Long?>()
        val printed = Bus.getBus().ofType(PrintContentEvent::class.java).subscribe { jobs += it.jobId }
        tap(pictures.findViewById(R.id.layoutPrint))
        Wait.until("the print job") { jobs.isNotEmpty() }
        printed.dispose()
        val job = StandInSession.get("web/print-srv/v0/print/job-status/${jobs.single()}").asJsonObject
        assertTrue(job["content"].asString.startsWith("对账单 南湖超市"))
        assertEquals(StandInSession.get("web/print-srv/v1/print/device-list?type=3").asJsonObject["list"].asJsonArray.single().asJsonObject["id"].asLong,
            job["deviceId"].asLong)
    }

    @Test
    fun statementDatesEachPayment() {
        // an order of yesterday (the stand-in's clock set back for it), 30 paid with it, and 20 received on it today (its cashier's Receive)
        val id = client("东湖超市", "13900000008")
        StubServer.get().advanceClockDays(-1)
        val order = StandInSession.order(id, "100", "30")
        StubServer.get().advanceClockDays(1)
        val ledgerId = StandInSession.post("web/finance-srv/v0/ledger/listByCompanyId", "{}").asJsonArray[0].asJsonObject["ledgerId"].asLong
        StandInSession.post("web/order-srv/v1/Order/Receive", """{"orderId":$order,"balance":0,"receive":{"amount":20,"ledgerId":$ledgerId}}""")

        // 客户对账's 昨日: the order and the 30 paid that day; the 20 stands today
        val detail = detailFromTab("东湖超市")
        val statement = standIn.open(StatementActivity::class.java, testing.next(detail, "the statement screen") { standIn.tapOn(detail.findViewById(R.id.ctvStatement)) })
        var first: DebtStatementFragment? = null
        Wait.until("the statement") { first = statement.supportFragmentManager.fragments.filterIsInstance<DebtStatementFragment>().firstOrNull(); first?.view != null }
        pickTime(statement, first!!.requireView(), R.id.yestaday)
        Wait.until("yesterday's 应收 100 and 已收 30") {
            first!!.requireView().findViewById<TextView>(R.id.tvTime).text == "昨日"
                && listOf(R.id.tvAllReceivables, R.id.tvAllProceeds).map { amount(first!!.requireView().findViewById<TextView>(it).text) } == listOf(100.0, 30.0)
        }
    }

    /** A statement row that showed a receipt, reused for an order (as a list reuses rows on a scroll), shows no 实收 amount: the receipt's is gone. */
    @Test
    fun aReusedStatementRowKeepsNoEarlierAmount() {
        val adapter = StatementListAdapter()
        adapter.setNewData(listOf(StatementModel(type = 2, realAmount = "500"), StatementModel(type = 1, shouldAmount = "800")))
        val row = adapter.onCreateViewHolder(FrameLayout(standIn.open(Host::class.java)), 0)
        adapter.onBindViewHolder(row, 0)
        adapter.onBindViewHolder(row, 1)
        assertEquals("", row.itemView.findViewById<TextView>(R.id.payAmount).text.toString())
    }
}
