package com.zenvidex.xstore.talrinor

import android.app.Activity
import android.content.Intent
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.EditorInfo
import android.widget.CheckBox
import android.widget.EditText
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.tabs.TabLayout
import com.google.gson.JsonObject
import com.kotlin.base.common.BaseApplication
import com.kotlin.base.data.protocol.cart.GoodsInCartBean
import com.kotlin.base.data.protocol.goods.detail.GoodsDetailBean
import com.kotlin.base.data.protocol.goods.detail.GoodsDetailBeanListInfo
import com.kotlin.base.common.AppSettings
import com.kotlin.base.rx.bus.Bus
import com.kotlin.base.data.protocol.order.OrderType
import com.kotlin.base.manager.StockManager
import com.kotlin.base.rx.BaseException
import com.kotlin.base.utils.SettingManager
import com.kotlin.base.widgets.AddSubUtilView
import com.kotlin.base.widgets.toolbar.SearchFilterSubHeaderBar
import com.kotlin.business.respository.AuthorizationRepository
import com.kotlin.clientcenter.StandInSession
import com.kotlin.clientcenter.StandInSession.await
import com.kotlin.goodscenter.data.protocol.SearchGoodReq
import com.kotlin.goodscenter.data.respository.GoodsRepository
import com.kotlin.goodscenter.ui.detail.activity.GoodsDetailActivity
import com.kotlin.goodscenter.ui.detail.inventory.GoodsInventoryAdjustActivity
import com.kotlin.goodscenter.weiget.unit.GoodsSkuInputItemView
import com.kotlin.goodscenter.ui.search.activity.GoodsCategoryActivity
import com.kotlin.goodscenter.ui.search.activity.SearchGoodActivity
import com.zenvidex.xstore.talrinor.home.data.network.HttpBusinessConstant
import com.zenvidex.xstore.talrinor.home.data.network.request.CancelReceiptsReq
import com.zenvidex.xstore.talrinor.home.data.network.request.LoadOrderToCartReq
import com.zenvidex.xstore.talrinor.home.data.network.request.ReviewReceiptsReq
import com.zenvidex.xstore.talrinor.home.data.network.request.StockCartItemsReq
import com.zenvidex.xstore.talrinor.home.data.network.request.UpdateRemarkReq
import com.zenvidex.xstore.talrinor.home.data.repository.StockRepository
import com.zenvidex.xstore.talrinor.home.data.repository.StockServiceRepository
import com.zenvidex.xstore.talrinor.home.service.StockApiImpl
import com.zenvidex.xstore.talrinor.home.ui.activity.EditRemarkActivity
import com.zenvidex.xstore.talrinor.home.ui.activity.StockReceiptsDetailActivity
import com.zenvidex.xstore.talrinor.home.ui.adapter.StockCategoryListAdapter
import com.zenvidex.xstore.talrinor.home.ui.fragment.AddCartFragment
import com.zenvidex.xstore.talrinor.home.ui.fragment.BillingFragment
import com.zenvidex.xstore.talrinor.home.ui.fragment.BillingTypeSelectListener
import com.zenvidex.xstore.talrinor.home.ui.fragment.StockCartSearchFragment
import com.zenvidex.xstore.talrinor.home.ui.fragment.StockCategorySearchFragment
import com.zenvidex.xstore.talrinor.home.ui.fragment.StockHomeFragment
import com.zenvidex.xstore.talrinor.home.ui.fragment.StockFragment
import com.yanzhenjie.recyclerview.SwipeRecyclerView
import com.zenvidex.xstore.launch.ShadowLogisticsCenter
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import testing.stockPart
import testing.StandInRule
import testing.Wait
import testing.inShownPopup
import testing.slideIn
import testing.onScreen
import testing.tap

/**
 * Billing a stock document on the stock home's 开单 tab (its goods chosen through 选择商品: the goods list's plus and a
 * goods detail's 开单 tab; the stock levels its 库存 tab shows) and the 单据 tab (its list, a document's detail
 * screen: remark, review; log and cancel), against the stand-in server.
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = BaseApplication::class, shadows = [ShadowLogisticsCenter::class],
    instrumentedPackages = ["com.alibaba.android.arouter.core"])
class StockJobsTest {

    /** The stock levels the stock tab shows (StockPresenter.searchStockList goes through this service). */
    private val stockService by lazy {
        StockApiImpl().apply {
            stockRepository = StockServiceRepository()
            goodsRepository = GoodsRepository()
        }
    }

    /** StockRepository is an object: its Retrofit services keep the gateway they were made with (the rule's one port). */
    @get:Rule val standIn = StandInRule(OrderType.stock.key)

    /** What the loading screen preloads: the account's permissions (选择商品 needs stock_cart's selectGoods), settings, warehouses. */
    @Before
    fun preload() {
        AuthorizationRepository.fetchAuthorization().await()
        SettingManager.requestSettingsWithRetry().await()
        StockManager.loadStockList().await()
    }

    /**
     * Runs [action] and waits until the screen shows the cart it reloads (a new list), so that no older reload is
     * still on its way when the test acts on the list.
     */
    private fun BillingFragment.reloading(action: () -> Unit) {
        val shown = adapter.data
        action()
        Wait.until("the reloaded cart") { adapter.data !== shown }
    }

    private fun <F : Fragment> host(fragment: F): F {
        val activity = standIn.open(FragmentActivity::class.java)
        activity.supportFragmentManager.beginTransaction().add(android.R.id.content, fragment).commitNow()
        return fragment
    }

    /** The stock home in its host activity, once its 开单 tab has shown its cart and has the default warehouse. */
    private fun home(): Pair<FragmentActivity, StockHomeFragment> {
        val host = standIn.open(FragmentActivity::class.java)
        val home = StockHomeFragment()
        home.billingFragment.reloading { host.supportFragmentManager.beginTransaction().add(android.R.id.content, home).commitNow() }
        Wait.until("the default warehouse") { home.billingFragment.stockInWarehouseId > 0 }
        return host to home
    }

    /** Taps [view] and answers the activity that [from] then started. */
    private fun next(from: Activity, what: String, view: View): Intent {
        tap(view)
        var intent: Intent? = null
        Wait.until(what) { intent = shadowOf(from).nextStartedActivity; intent != null }
        return intent!!
    }

    /** Taps [anchor], then the [index]th entry of the choice list (SelectPop) it shows. */
    private fun pick(anchor: View, index: Int) {
        tap(anchor)
        val list = inShownPopup<RecyclerView>("the choice list", R.id.rv_filter)
        tap(rowView(list, { List(list.adapter!!.itemCount) { "$it" } }, "$index"))
    }

    /** [id]'s view on the row of [name] in [list], once the row is shown (the list scrolled to it). */
    private fun rowView(list: RecyclerView, names: () -> List<String?>, name: String, id: Int? = null): View {
        onScreen(list)
        var row: View? = null
        Wait.until("$name's row") {
            val i = names().indexOf(name)
            if (i >= 0) list.scrollToPosition(i)
            row = list.findViewHolderForAdapterPosition(i)?.itemView
            row != null
        }
        return onScreen(if (id == null) row!! else row!!.findViewById<View>(id))
    }

    /** Taps plus or minus ([button]) of [name]'s row in the cart and waits for the cart to reload. */
    private fun BillingFragment.tap(name: String, button: Int) {
        val view = rowView(requireView().findViewById(R.id.rvCart), { adapter.data.map { it.goodsName } }, name, button)
        reloading { testing.tap(view) }
    }

    /**
     * Taps a goods detail's 开单 tab and waits until its page has slid onto the screen over the frames a phone draws (the
     * pager moves its pages as it draws them): its add-cart page.
     */
    private fun orderTab(detail: GoodsDetailActivity): AddCartFragment =
        detail.supportFragmentManager.fragments.filterIsInstance<AddCartFragment>().single()
            .also { slideIn(detail, detail.findViewById<TabLayout>(R.id.goodsDetailTabLayout).getTabAt(0)!!.view, it) }

    /** The quantities of [names] in the cart. */
    private fun BillingFragment.numbers(vararg names: String) = names.map { n -> adapter.data.singleOrNull { it.goodsName == n }?.number }

    /**
     * 选择商品 on the 开单 tab: in the stock goods list, the plus of [byPlus] puts one into the cart of the tab's type; the
     * row of [byDetail] opens its goods detail, whose 开单 tab puts [detailNumber] into it (its plus tapped as often);
     * back from the list, the cart shows both.
     */
    private fun choose(host: Activity, billing: BillingFragment, byPlus: String, byDetail: String, detailNumber: Int, search: Boolean = false) {
        val listIntent = next(host, "the goods list", billing.requireView().findViewById(R.id.tvSelectGoods))
        val goodsList = standIn.open(GoodsCategoryActivity::class.java, listIntent)
        if (search) {
            // the list's search box opens the stock search: a name searched, a tap on its row opens its detail
            val searchBox = goodsList.findViewById<SearchFilterSubHeaderBar>(R.id.searchFilterHeaderBar).searchSch
            val searchPage = standIn.open(SearchGoodActivity::class.java, next(goodsList, "the stock search", searchBox))
            onScreen(searchPage.searchEdit).let { (it as TextView).text = byDetail }
            searchPage.searchEdit.onEditorAction(EditorInfo.IME_ACTION_SEARCH)
            val found = searchPage.supportFragmentManager.fragments.filterIsInstance<StockCartSearchFragment>().single()
            // the found list's first row is its amount header
            val row = rowView(found.requireView().findViewById(R.id.rv), { listOf(null) + found.adapter.data.map { it.goodsName } }, byDetail)
            val detail = next(searchPage, "the goods detail from the search", row)
            assertEquals(GoodsDetailActivity::class.java.name, detail.component!!.className)
        }
        val fragment = goodsList.listFragment as StockCategorySearchFragment
        val rv = fragment.requireView().findViewById<SwipeRecyclerView>(R.id.rv)
        val adapter = rv.originAdapter as StockCategoryListAdapter
        val names = { adapter.data.map { it.goodsName } }
        tap(rowView(rv, names, byPlus, R.id.add_sub).findViewById<View>(R.id.ic_plus))
        val plusId = adapter.data.single { it.goodsName == byPlus }.goodsId.toString()
        Wait.until("$byPlus in the cart") { adapter.goodsListInCartRes?.isInCart(plusId) == true }

        val detailIntent = next(goodsList, "the goods detail", rowView(rv, names, byDetail))
        val detail = standIn.open(GoodsDetailActivity::class.java, detailIntent)
        val add = orderTab(detail)
        Wait.until("the goods on the detail's 开单 tab") { add.view?.findViewById<TextView>(R.id.tvGoodsName)?.text == byDetail }
        val plus = add.requireView().findViewById<View>(R.id.ic_plus)
        repeat(detailNumber) { tap(plus) }
        tap(add.requireView().findViewById<View>(R.id.tvSave))
        Wait.until("the goods saved") { detail.isFinishing }
        shadowOf(goodsList).receiveResult(detailIntent, shadowOf(detail).resultCode, shadowOf(detail).resultIntent)

        tap(goodsList.findViewById<SearchFilterSubHeaderBar>(R.id.searchFilterHeaderBar).leftIcon)
        assertTrue(goodsList.isFinishing)
        billing.reloading { shadowOf(host).receiveResult(listIntent, Activity.RESULT_CANCELED, null) }
        Wait.until("the chosen goods in the cart") { billing.numbers(byPlus, byDetail).none { it == null } }
        onScreen(billing.requireView().findViewById(R.id.rvCart))
    }

    /**
     * What the 库存 tab shows of [names] (in [warehouse]'s entry of its warehouse choice, if given) once it shows [expected];
     * with [search], its search icon is tapped too.
     */
    private fun stockTab(home: StockHomeFragment, expected: List<String>, vararg names: String, warehouse: Int? = null, search: Boolean = false) {
        val tabs = tabsOf(home)
        tap(tabs.getChildAt(1))
        val stock = home.stockStatusFragment.stockFragment
        Wait.until("the stock levels") { stock.isAdded && stock.adapter.data.isNotEmpty() }
        if (warehouse != null) {
            Wait.until("the warehouses to choose from") { stock.stockList.size > warehouse }
            pick(stock.requireView().findViewById(R.id.tvWarehouse), warehouse)
        }
        Wait.until("the stock levels $expected") { names.map { n -> stock.adapter.data.singleOrNull { it.goodsName == n }?.stock } == expected }
        // a row shows its stock; its cost and cost total stay hidden (the list's showCost is off)
        val rows = stock.requireView().findViewById<RecyclerView>(R.id.rvStock)
        val row = rowView(rows, { stock.adapter.data.map { it.goodsName } }, names[0])
        assertTrue(row.findViewById<View>(R.id.tvStockAmount).isShown)
        assertFalse(row.findViewById<View>(R.id.tvCost).isShown || row.findViewById<View>(R.id.tvMoney).isShown)
        if (search) {
            // the tab's search icon, tapped where it shows, opens the goods search over the stock list
            val started = shadowOf(home.requireActivity())
            while (started.nextStartedActivity != null) continue
            standIn.tapOn(home.stockStatusFragment.requireView().findViewById(R.id.imgViewSearch))
            val searching = started.nextStartedActivity
            assertEquals(SearchGoodActivity::class.java.name, searching.component!!.className)
            assertEquals(StockFragment::class.java.name, searching.getStringExtra("searchFragmentName"))
            // back from the search
            started.receiveResult(searching, Activity.RESULT_CANCELED, null)
        }
        tap(tabs.getChildAt(0))
    }

    /** The stock home's bottom tabs: 开单, 库存, 单据. */
    private fun tabsOf(home: StockHomeFragment) = home.requireView().findViewById<ViewGroup>(R.id.navigationBar).getChildAt(2) as ViewGroup

    /** A goods item sold by the bottle and the case of 12, with an opening stock in bottles; returns {goodsId, caseUnitId}. */
    private fun createGoods(name: String, openingBottles: Int): Pair<Long, Long> {
        val json = """{"goodsName":"$name","purchasePrice":"1.5",
            "units":[{"unitName":"瓶","conversionNumber":1,"isDefault":true},{"unitName":"箱","conversionNumber":12}],
            "skus":[{"inventory":{"values":[{"amount":"$openingBottles","unitRef":"${'$'}.units[0]"}]}}]}"""
        val data = StandInSession.post("web/goods-srv/v1/Goods/Create", json).asJsonObject
        val case = data["units"].asJsonArray.map { it as JsonObject }.first { it["unitName"].asString == "箱" }
        return data["goodsId"].asLong to case["unitId"].asLong
    }

    private fun stockOf(name: String): String =
        stockService.getStockList(SearchGoodReq(keyword = name)).await().goods!!.single().stock

    /** Puts goods on the cart the way the stock home does for a scanned or searched item. */
    private fun BillingFragment.add(goodsId: Long, number: Double, unitId: Long? = null) {
        addOrUpdateCartItem(GoodsInCartBean(goodsId = goodsId, number = number, unitId = unitId, price = "18"),
            GoodsDetailBean(goodsId = goodsId))
    }

    @Test
    fun billStockInAndOutAndCheckStockLevels() {
        createGoods("矿泉水", 0)
        createGoods("可乐", 0)
        val (host, home) = home()
        val billing = home.billingFragment
        assertEquals("入库", billing.tvTitle.text.toString())

        // 入库: a bottle of water through the goods list's plus, three colas through the cola's detail; in the cart
        // one more water, one cola less; submitted audited at once
        choose(host, billing, byPlus = "矿泉水", byDetail = "可乐", detailNumber = 3, search = true)
        assertEquals(listOf(1.0, 3.0), billing.numbers("矿泉水", "可乐"))
        billing.tap("矿泉水", R.id.ic_plus)
        billing.tap("可乐", R.id.ic_minus)
        assertEquals(listOf(2.0, 2.0), billing.numbers("矿泉水", "可乐"))
        val view = billing.requireView()
        Wait.until("the summary") { view.findViewById<TextView>(R.id.tvCartSummary).text.toString() == "共2种，数量4" }
        tap(view.findViewById<CheckBox>(R.id.cbAudit))
        tap(view.findViewById<TextView>(R.id.tvSubmit))
        Wait.until("the stock-in document") { billing.lastReceiptsId != null }
        Wait.until("the emptied cart") { billing.adapter.data.isEmpty() }
        assertEquals("2", stockOf("矿泉水"))
        // the stock home's 库存 tab shows its caption whole under its icon
        val caption = ((tabsOf(home).getChildAt(1) as ViewGroup).getChildAt(0) as ViewGroup).getChildAt(1) as TextView
        assertEquals("库存", caption.text.toString())
        assertEquals(caption.height, android.graphics.Rect().also { onScreen(caption).getGlobalVisibleRect(it) }.height())
        // the stock home's 库存 tab shows what the reviewed document brought in
        stockTab(home, listOf("2", "2"), "矿泉水", "可乐", search = true)

        // 出库 bills from the stock-out cart: three colas are more than the two held, and the document is refused
        billing.reloading { pick(billing.tvTitle, 1) }
        assertEquals(HttpBusinessConstant.BILLING_TYPE_OUT, billing.billingType)
        choose(host, billing, byPlus = "矿泉水", byDetail = "可乐", detailNumber = 3)
        val first = billing.lastReceiptsId
        tap(view.findViewById<TextView>(R.id.tvSubmit))
        Wait.until("the refusal") { ShadowToast.getTextOfLatestToast()?.contains("库存不足") == true }
        assertEquals(2, StockRepository.getStockCartItems(StockCartItemsReq(2)).await().list.size)
        assertEquals(first, billing.lastReceiptsId)
        assertEquals("2", stockOf("可乐"))

        // one cola less and one more water: all of both go out
        billing.tap("可乐", R.id.ic_minus)
        billing.tap("矿泉水", R.id.ic_plus)
        assertEquals(listOf(2.0, 2.0), billing.numbers("矿泉水", "可乐"))
        tap(view.findViewById<TextView>(R.id.tvSubmit))
        Wait.until("the stock-out document") { billing.lastReceiptsId != first }
        Wait.until("the emptied cart") { billing.adapter.data.isEmpty() }
        stockTab(home, listOf("0", "0"), "矿泉水", "可乐")
    }

    /** Billing a goods with specs: its detail's 开单 tab counts each spec by its name, and shows the counts again; its cart line opens that tab, recounted there. */
    @Test
    fun aGoodsWithSpecsIsCountedPerSpec() {
        val colour = StandInSession.post("web/goods-srv/v1/Attr/Save", """{"attrName":"颜色","options":[{"value":"杏黄"},{"value":"黛青"}]}""").asJsonObject
        val skus = colour["options"].asJsonArray.joinToString(",") { """{"combines":[{"attrId":${colour["attrId"]},"optionId":${it.asJsonObject["optionId"]}}]}""" }
        StandInSession.post("web/goods-srv/v1/Goods/Create", """{"goodsName":"丝巾","units":[{"unitName":"条","conversionNumber":1}],"attrs":[$colour],"skus":[$skus]}""")
        val (host, home) = home()
        val billing = home.billingFragment
        val listIntent = next(host, "the goods list", billing.requireView().findViewById(R.id.tvSelectGoods))
        val goodsList = standIn.open(GoodsCategoryActivity::class.java, listIntent)
        val rv = (goodsList.listFragment as StockCategorySearchFragment).requireView().findViewById<SwipeRecyclerView>(R.id.rv)
        val adapter = rv.originAdapter as StockCategoryListAdapter
        /** The goods' detail from its row, on its 开单 tab. */
        fun openTab() = orderTab(standIn.open(GoodsDetailActivity::class.java, next(goodsList, "丝巾's detail", rowView(rv, { adapter.data.map { it.goodsName } }, "丝巾"))))
        /** The spec rows on [add]: each spec's name and its plus and minus. */
        fun rows(add: AddCartFragment) = add.requireView().findViewById<ViewGroup>(R.id.llSkus).let { rows -> List(rows.childCount) { rows.getChildAt(it) } }
            .map { it.findViewById<TextView>(R.id.tvSkuName).text.toString() to it.findViewById<AddSubUtilView>(R.id.skuAddSubView) }
        // 杏黄 2 and 黛青 1: the cart line holds each spec's count
        val add = openTab()
        Wait.until("the spec rows") { rows(add).map { it.first } == listOf("杏黄", "黛青") }
        repeat(2) { tap(rows(add)[0].second.findViewById<View>(R.id.ic_plus)) }
        tap(rows(add)[1].second.findViewById<View>(R.id.ic_plus))
        tap(add.requireView().findViewById<View>(R.id.tvSave))
        Wait.until("the goods saved") { add.requireActivity().isFinishing }
        val line = StockRepository.getStockCartItems(StockCartItemsReq(HttpBusinessConstant.BILLING_TYPE_IN)).await().list.single()
        assertEquals(listOf("杏黄" to 2.0, "黛青" to 1.0), line.numbers.map { it.skuName to it.number })
        // reopened, the tab shows each spec's count
        val again = openTab()
        Wait.until("each spec's count") { rows(again).map { it.first to it.second.getNumber() } == listOf("杏黄" to 2.0, "黛青" to 1.0) }

        // back on the 开单 tab, its line (which shows the total, 3) opens the goods' 开单 tab for the cart's type and
        // warehouse; 黛青 counted up to 3 there, the line follows: 5
        tap(again.requireActivity().findViewById<View>(R.id.imgViewBack))
        tap(goodsList.findViewById<SearchFilterSubHeaderBar>(R.id.searchFilterHeaderBar).leftIcon)
        billing.reloading { shadowOf(host).receiveResult(listIntent, Activity.RESULT_CANCELED, null) }
        assertEquals(listOf(3.0), billing.numbers("丝巾"))
        val fromLine = next(host, "丝巾's detail from its cart line", rowView(billing.requireView().findViewById(R.id.rvCart), { billing.adapter.data.map { it.goodsName } }, "丝巾"))
        assertEquals(HttpBusinessConstant.BILLING_TYPE_IN, fromLine.getIntExtra("receiptsType", 0))
        assertEquals(billing.stockInWarehouseId.toLong(), fromLine.getLongExtra("warehouseId", 0))
        val detail = standIn.open(GoodsDetailActivity::class.java, fromLine)
        val recount = orderTab(detail)
        Wait.until("each spec's count") { rows(recount).map { it.first to it.second.getNumber() } == listOf("杏黄" to 2.0, "黛青" to 1.0) }
        repeat(2) { tap(rows(recount)[1].second.findViewById<View>(R.id.ic_plus)) }
        tap(recount.requireView().findViewById<View>(R.id.tvSave))
        Wait.until("the goods saved") { detail.isFinishing }
        billing.reloading { shadowOf(host).receiveResult(fromLine, shadowOf(detail).resultCode, shadowOf(detail).resultIntent) }
        assertEquals(listOf(5.0), billing.numbers("丝巾"))
        assertEquals(listOf("杏黄" to 2.0, "黛青" to 3.0), billing.adapter.data.single().numbers.map { it.skuName to it.number })
    }

    @Test
    fun listDetailRemarkReviewAndCancelDocuments() {
        val (tea, _) = createGoods("绿茶", 10)
        val home = StockHomeFragment()
        val billing = home.billingFragment
        billing.reloading { host(home) }
        Wait.until("the default warehouse") { billing.stockOutWarehouseId > 0 }
        billing.reloading { BillingTypeSelectListener(billing).invoke(1) }
        billing.add(tea, 4.0)
        Wait.until("the cart") { billing.adapter.data.size == 1 }
        tap(billing.requireView().findViewById<TextView>(R.id.tvSubmit))
        Wait.until("the pending document") { billing.lastReceiptsId != null }
        val id = billing.lastReceiptsId!!

        // the 单据 tab lists it first (newest first) as waiting for review
        val receipts = home.receiptsFragment.apply { selectedTypeIndex = 1 }
        tap(tabsOf(home).getChildAt(2))
        Wait.until("the document list") { receipts.adapter.data.any { it.inventoryDocumentId == id } }
        val row = receipts.adapter.data.first()
        assertEquals(id, row.inventoryDocumentId)
        assertEquals("待审核", row.statusText)
        assertTrue(row.inventoryDocumentsNum, row.inventoryDocumentsNum.startsWith("CK"))

        // its row counts the goods by kind (4 bottles of one goods): 商品种类 1
        val shown = rowView(receipts.requireView().findViewById(R.id.rvReceipts), { receipts.adapter.data.map { it.inventoryDocumentsNum } }, row.inventoryDocumentsNum)
        assertEquals(listOf("商品种类", "1"), listOf(R.id.goodsTag, R.id.orderAmount).map { shown.findViewById<TextView>(it).text.toString() })
        // a row opens the document's detail screen (its route) with the document's goods
        tap(shown)
        val host = shadowOf(receipts.requireActivity())
        Wait.until("the detail screen started") { host.peekNextStartedActivity() != null }
        val detail = standIn.open(StockReceiptsDetailActivity::class.java, host.nextStartedActivity)
        val status = detail.findViewById<TextView>(R.id.tvStatus)
        Wait.until("the detail") { status.text.toString() == "待出库" }
        assertEquals(row.inventoryDocumentsNum, detail.findViewById<TextView>(R.id.tvReceiptsNo).text.toString())
        assertEquals("绿茶", detail.adapter.data.single().goodsName)

        // a new remark from the remark screen the detail opens (kept in the history), then the log
        tap(detail.findViewById<View>(R.id.imgViewEditRemark))
        val asked = shadowOf(detail).nextStartedActivity
        val remark = standIn.open(EditRemarkActivity::class.java, asked)
        onScreen(remark.findViewById<EditText>(R.id.edit)).let { (it as EditText).setText("门店领用") }
        tap(remark.findViewById<View>(R.id.mSaveBtn))
        Wait.until("the saved remark") { remark.isFinishing }
        shadowOf(detail).receiveResult(asked, shadowOf(remark).resultCode, shadowOf(remark).resultIntent)
        assertEquals("门店领用", detail.findViewById<TextView>(R.id.tvRemark).text.toString())
        assertEquals("门店领用", StockRepository.getReceiptsDetail(id).await().remark)
        assertEquals(listOf("门店领用"), StockRepository.getRemarkHistory(HttpBusinessConstant.REMARK_TYPE_RECEIPTS_OUT).await().remarks)
        assertEquals(listOf("修改备注", "创建单据"), StockRepository.getOperationLog(id.toLong()).await().list.map { it.typeText })

        // nothing moves until review; the detail's 审核出库 takes the 4 out, cancelling puts them back
        assertEquals("10", stockOf("绿茶"))
        tap(detail.findViewById<TextView>(R.id.tvConfirm))
        Wait.until("the reviewed status") { status.text.toString() == "已出库" }
        assertEquals(View.VISIBLE, detail.findViewById<View>(R.id.layoutBottomControlDisabled).visibility)
        assertEquals("6", stockOf("绿茶"))
        val again = runCatching { StockRepository.reviewReceipts(ReviewReceiptsReq(id)).await() }.exceptionOrNull()
        assertTrue((again as BaseException).msg.contains("已审核"))
        StockRepository.cancelReceipts(CancelReceiptsReq(id)).await()
        assertEquals("10", stockOf("绿茶"))
        receipts.loadReceipts()
        Wait.until("the cancelled status") { receipts.adapter.data.first().status == HttpBusinessConstant.RECEIPTS_STATUS_CANCELED }

        // 编辑: the document's goods go back into the stock-out cart
        StockRepository.loadOrderToCart(LoadOrderToCartReq(id)).await()
        assertEquals(listOf(4.0), StockRepository.getStockCartItems(StockCartItemsReq(2)).await().list.map { it.number })
    }

    @Test
    fun aTransferMovesStockToTheWarehouseItGoesTo() {
        createGoods("大米", 8)
        createGoods("面粉", 5)
        val (millet, _) = createGoods("小米", 3)
        StandInSession.post("web/stock-srv/v0/warehouse/create", """{"name":"门店仓"}""")
        val (host, home) = home()
        val billing = home.billingFragment
        billing.reloading { pick(billing.tvTitle, 2) }
        assertEquals(HttpBusinessConstant.BILLING_TYPE_TRANSFERRING, billing.billingType)
        choose(host, billing, byPlus = "大米", byDetail = "面粉", detailNumber = 2)
        billing.tap("大米", R.id.ic_plus)
        billing.tap("面粉", R.id.ic_minus)
        assertEquals(listOf(2.0, 1.0), billing.numbers("大米", "面粉"))

        // a scan (what the scan service posts for the barcode) opens the goods detail with the store's default
        // setting; its 开单 tab puts one into the cart, which reloads when the detail returns
        assertFalse(AppSettings.continuousSweepCode)
        Bus.post(GoodsDetailBeanListInfo(list = listOf(GoodsDetailBean(goodsId = millet, isMulti = false))))
        var detailIntent: Intent? = null
        Wait.until("the goods detail") { detailIntent = shadowOf(host).nextStartedActivity; detailIntent != null }
        val detail = standIn.open(GoodsDetailActivity::class.java, detailIntent)
        val add = orderTab(detail)
        Wait.until("the goods on the detail's 开单 tab") { add.view?.findViewById<TextView>(R.id.tvGoodsName)?.text == "小米" }
        tap(add.requireView().findViewById<View>(R.id.ic_plus))
        tap(add.requireView().findViewById<View>(R.id.tvSave))
        Wait.until("the goods saved") { detail.isFinishing }
        billing.reloading { shadowOf(host).receiveResult(detailIntent!!, shadowOf(detail).resultCode, shadowOf(detail).resultIntent) }
        assertEquals(listOf(2.0, 1.0, 1.0), billing.numbers("大米", "面粉", "小米"))
        val view = billing.requireView()
        tap(view.findViewById<CheckBox>(R.id.cbAudit))

        // no 调入仓库 chosen: the document is refused and the goods stay in the cart
        tap(view.findViewById<TextView>(R.id.tvSubmit))
        Wait.until("the refusal") { ShadowToast.getTextOfLatestToast() == "请选择调入仓库" }
        assertEquals(null, billing.lastReceiptsId)
        assertEquals(3, StockRepository.getStockCartItems(StockCartItemsReq(1)).await().list.size)

        // into 门店仓 (the second warehouse of the choice): the 库存 tab shows the goods there
        pick(billing.tvStockTransferringInWarehouse, 1)
        assertEquals("门店仓", billing.tvStockTransferringInWarehouse.text.toString())
        tap(view.findViewById<TextView>(R.id.tvSubmit))
        Wait.until("the transfer") { billing.lastReceiptsId != null }
        Wait.until("the emptied cart") { billing.adapter.data.isEmpty() }
        assertEquals("8", stockOf("大米"))
        stockTab(home, listOf("2", "1", "1"), "大米", "面粉", "小米", warehouse = 2)

        // 出库 from 门店仓: 选择商品 lists each goods with its stock there, 大米 2 of its 8
        billing.reloading { pick(billing.tvTitle, 1) }
        pick(billing.tvStockOutWarehouse, 1)
        assertEquals("门店仓", billing.tvStockOutWarehouse.text.toString())
        val goodsList = standIn.open(GoodsCategoryActivity::class.java, next(host, "the goods list", view.findViewById(R.id.tvSelectGoods)))
        val rv = (goodsList.listFragment as StockCategorySearchFragment).requireView().findViewById<SwipeRecyclerView>(R.id.rv)
        val adapter = rv.originAdapter as StockCategoryListAdapter
        Wait.until("大米's stock in 门店仓") { adapter.data.any { it.goodsName == "大米" && it.inventoryStr == "2瓶" } }
        assertEquals("库存：2瓶", (rowView(rv, { adapter.data.map { it.goodsName } }, "大米", R.id.inventoryStr) as TextView).text.toString())

        // a count of 大米 in 门店仓 through its detail's 商品 tab (its sku row): the list's row then reads its new stock there
        val rice = standIn.open(GoodsDetailActivity::class.java, next(goodsList, "大米's detail", rowView(rv, { adapter.data.map { it.goodsName } }, "大米")))
        val part = stockPart(rice)
        val skuRows = onScreen(part.requireView().findViewById(R.id.mSkuRecyclerView)) as RecyclerView
        var skuRow: View? = null
        Wait.until("大米's sku row") { skuRow = skuRows.findViewHolderForAdapterPosition(part.skuAdapter!!.headerLayoutCount)?.itemView; skuRow != null }
        val count = standIn.open(GoodsInventoryAdjustActivity::class.java, next(rice, "the stock count", skuRow!!))
        val input = count.findViewById<GoodsSkuInputItemView>(R.id.mGoodsSkuInputItemView)
        Wait.until("the stock in 箱 and 瓶") { count.findViewById<TextView>(R.id.tv_sku_unit).text.startsWith("箱=12") && input.tv_unit_two!!.text == "箱" }
        onScreen(input.unitTwoCount!!).let { (it as TextView).text = "1" }
        onScreen(input.unitThreeCount!!).let { (it as TextView).text = "0" }
        tap(count.findViewById<View>(R.id.mSaveBtn))
        Wait.until("the count saved") { count.isFinishing }
        Wait.until("大米's new stock in 门店仓") { adapter.data.any { it.goodsName == "大米" && it.inventoryStr == "1箱" } }
        assertEquals("库存：1箱", (rowView(rv, { adapter.data.map { it.goodsName } }, "大米", R.id.inventoryStr) as TextView).text.toString())
        assertEquals("18", stockOf("大米"))
    }
}
