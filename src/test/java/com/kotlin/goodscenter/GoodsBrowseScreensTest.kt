package com.kotlin.goodscenter

import android.app.Activity
import android.content.Intent
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.EditorInfo
import android.widget.CheckBox
import android.widget.EditText
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.DialogFragment
import androidx.recyclerview.widget.RecyclerView
import com.yanzhenjie.recyclerview.SwipeMenuLayout
import com.kotlin.base.common.BaseApplication
import com.kotlin.base.common.BaseConstant
import com.kotlin.base.data.protocol.goods.detail.GoodsDetailBean
import com.kotlin.base.data.protocol.goods.edit.GoodsEditBean
import com.kotlin.base.data.protocol.goods.edit.GoodsUnit
import com.kotlin.base.data.protocol.goods.edit.Inventory
import com.kotlin.base.data.protocol.goods.edit.Price
import com.kotlin.base.data.protocol.goods.edit.PriceLists
import com.kotlin.base.data.protocol.goods.edit.Sku
import com.kotlin.base.data.protocol.goods.edit.Value
import com.kotlin.base.data.protocol.order.OrderType
import com.kotlin.base.data.protocol.share.GoodsShareQrResp
import com.kotlin.base.widgets.itemview.CommonTextItemView
import com.kotlin.base.widgets.toolbar.TextMarketHeaderBar
import com.kotlin.base.manager.GoodsDetailCache
import com.kotlin.base.utils.DateUtils
import com.kotlin.clientcenter.StandInSession
import com.kotlin.clientcenter.StandInSession.await
import com.kotlin.goodscenter.data.protocol.GoodsCategory
import com.kotlin.goodscenter.data.respository.GoodsRepository
import com.kotlin.goodscenter.service.impl.GoodsServiceImpl
import com.kotlin.goodscenter.ui.detail.activity.GoodsDetailActivity
import com.kotlin.goodscenter.ui.detail.activity.GoodsDetailShowActivity
import com.kotlin.goodscenter.ui.detail.inventory.GoodsInventoryAdjustActivity
import com.kotlin.goodscenter.ui.detail.inventory.GoodsInventoryLogListActivity
import com.kotlin.goodscenter.ui.detail.purchase.GoodsCostAdjustActivity
import com.kotlin.goodscenter.ui.detail.purchase.GoodsCostLogListActivity
import com.kotlin.goodscenter.ui.detail.share.GoodsCoverImageShareActivity
import com.kotlin.goodscenter.ui.detail.share.GoodsShareBottomDialogFragment
import com.kotlin.goodscenter.ui.base.BaseGoodsListRefreshFragment
import com.kotlin.goodscenter.ui.create.activity.GoodsCreateOrEditActivity
import com.kotlin.goodscenter.ui.create.fragment.GoodsBaseMesageFragment
import com.kotlin.goodscenter.ui.goodsmatching.IntellectGoodsMatchingActivity
import com.kotlin.goodscenter.ui.home.GoodsOperateDialogFragment
import com.kotlin.goodscenter.ui.home.fragment.GoodsListFragment
import com.kotlin.goodscenter.ui.search.activity.SearchGoodHomeActivity
import com.kotlin.goodscenter.ui.search.fragment.CategoriesFilterGoodsFragment
import com.kotlin.goodscenter.ui.search.fragment.GoodsSearchResultFragment
import com.kotlin.goodscenter.ui.search.fragment.SearchFilterFragment
import com.kotlin.goodscenter.weiget.unit.GoodsSkuInputItemView
import com.kotlin.settingcenter.ui.setting.goodsproerty.BarCodeCreateActivity
import com.kotlin.settingcenter.ui.setting.goodsproerty.BarCodeCreateRuleActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowDialog
import org.robolectric.util.ReflectionHelpers
import com.zenvidex.xstore.launch.ShadowLogisticsCenter
import server.StubServer
import testing.stockPart
import testing.StandInRule
import testing.Wait
import testing.inShownPopup
import testing.next
import testing.onScreen
import testing.pickStockFilter
import testing.recentRemarksList
import testing.returnTo
import testing.slideIn
import testing.tap
import testing.withText

/** The goods tab (GoodsListFragment) and the screens it opens, through GoodsPresenter and GoodsActivityComponent, against the stand-in server. */
@RunWith(RobolectricTestRunner::class)
@Config(application = BaseApplication::class, shadows = [ShadowLogisticsCenter::class],
        instrumentedPackages = ["com.alibaba.android.arouter.core"])
class GoodsBrowseScreensTest {

    class Host : AppCompatActivity() {
        override fun onCreate(savedInstanceState: android.os.Bundle?) {
            setTheme(R.style.AppTheme)
            super.onCreate(savedInstanceState)
        }
    }

    private val goods = GoodsServiceImpl().apply { repository = GoodsRepository() }

    @get:Rule val standIn = StandInRule()

    @Before
    fun login() = standIn.preload()

    /** A goods item sold by the bottle and the case of 12, with its opening stock in bottles (and [price] a bottle as its cost and its price of the store's price type, and [order] its 排序值, if given): its id. */
    private fun create(name: String, bottles: String, price: String? = null, order: String? = null): Long = goods.saveGoodsToUrl("web/goods-srv/v1/Goods/Create", GoodsEditBean(
        goodsName = name, purchasePrice = price, order = order,
        priceLists = price?.let { arrayListOf(PriceLists(arrayListOf(Price(it, StandInSession.get("web/goods-srv/v1/Config/GetPriceTypeList")
            .asJsonObject.getAsJsonArray("prices")[0].asJsonObject["priceTypeId"].asLong)), unitRef = "\$.units[0]")) },
        units = listOf(GoodsUnit(1.0, true, unitName = "瓶"), GoodsUnit(12.0, false, unitName = "箱")),
        skus = arrayListOf(Sku(inventory = Inventory(values = arrayListOf(Value(bottles, unitRef = "\$.units[0]")))))
    ).apply { resetTempData() }).await().goodsId!!

    private fun tab(): GoodsListFragment {
        val host = standIn.open(Host::class.java)
        val tab = GoodsListFragment()
        host.supportFragmentManager.beginTransaction().add(android.R.id.content, tab).commitNow()
        // the home's tab pager shows it
        tab.userVisibleHint = true
        return tab
    }

    private fun rowTexts(list: RecyclerView, id: Int): List<String> {
        onScreen(list)
        return (0 until list.childCount).mapNotNull { list.getChildAt(it).findViewById<TextView>(id)?.text?.toString() }
    }

    /** The goods tab lists the store's goods with their stock; a search by name lists only the goods it matches. */
    @Test
    fun goodsTabListsAndSearches() {
        create("可乐", "30")
        create("橙汁", "5")

        val tab = tab()
        Wait.until("the goods list") { tab.adapter?.data?.size == 2 }
        val list = tab.requireView().findViewById<RecyclerView>(R.id.mRecyclerView)
        assertEquals(setOf("可乐", "橙汁"), rowTexts(list, R.id.goodsName).toSet())
        assertEquals(setOf("实际:2箱6瓶", "实际:5瓶"), rowTexts(list, R.id.inventoryStr).toSet())
        // the list's stock filter: 无货商品 leaves out both (they have stock), 全部商品 lists both again
        for ((choice, size) in listOf(2 to 0, 0 to 2)) {
            standIn.pickStockFilter(tab.requireView().findViewById<View>(R.id.mConterFilter).findViewById(R.id.fl_all_good), choice)
            Wait.until("$size goods listed") { tab.adapter?.data?.size == size }
        }
        // a tap on a row opens that goods item's detail
        assertEquals(tab.adapter!!.data[0].goodsId, detailOf(tab.requireActivity(), list, tab.adapter!!.headerLayoutCount))

        // the tab's search bar opens the search screen; typing a name and pressing search lists what matches
        standIn.tapOn(tab.headerBar!!.searchBar!!)
        val next = shadowOf(tab.requireActivity()).nextStartedActivityForResult.intent
        val search = standIn.open(SearchGoodHomeActivity::class.java, next)
        onScreen(search.searchGoodsInput)
        search.searchGoodsInput.setText("橙")
        // the typed word suggests the store's goods it finds
        Wait.until("the suggestions") { search.searchKeyAdapter.data == listOf("橙汁") }
        search.searchGoodsInput.onEditorAction(EditorInfo.IME_ACTION_SEARCH)
        var result: GoodsSearchResultFragment? = null
        Wait.until("the search result") {
            result = search.supportFragmentManager.fragments.filterIsInstance<GoodsSearchResultFragment>().firstOrNull()
            result?.adapter?.data?.isNotEmpty() == true
        }
        assertEquals(listOf("橙汁"), result!!.adapter!!.data.map { it.goodsName })
        // as from a cart's search, a tap on the found row opens its detail
        val found = result!!.requireView().findViewById<RecyclerView>(R.id.mRecyclerView)
        assertEquals(result!!.adapter!!.data[0].goodsId, detailOf(search, found, result!!.adapter!!.headerLayoutCount))
        // the search field's clear icon, at its right end, clears the search: the search history then holds the word searched
        val field = onScreen(search.searchGoodsInput) as TextView
        field.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, field.width - field.totalPaddingRight / 2f, field.height / 2f, 0))
        Wait.until("the search history") {
            search.supportFragmentManager.fragments.filterIsInstance<SearchFilterFragment>().single().getHistoryTags() == listOf("橙") }
        // 分类筛选's 未分类 lists the goods without a category: both, not 雪碧 (in 饮料)
        val drinks = StandInSession.post("web/goods-srv/v1/Categories/Save", """{"categoryName":"饮料"}""").asJsonObject["categoryId"].asLong
        StandInSession.post("web/goods-srv/v1/Goods/Create", """{"goodsName":"雪碧","units":[{"unitName":"瓶","conversionNumber":1}],"categories":[{"id":$drinks}]}""")
        val categories = search.supportFragmentManager.fragments.filterIsInstance<CategoriesFilterGoodsFragment>().single()
        slideIn(search, withText(search.findViewById(R.id.indicator), "分类筛选")!!, categories)
        val first = categories.requireView().findViewById<RecyclerView>(R.id.FirstRecyclerView)
        Wait.until("未分类 among the categories") { withText(first, "未分类") != null }
        standIn.tapOn(withText(first, "未分类")!!)
        Wait.until("the goods without a category") { result!!.adapter!!.data.map { it.goodsName }.toSet() == setOf("可乐", "橙汁") }
    }

    /** The tab's 排序 → 编辑时间 ↑ lists the goods oldest first, ↓ newest first, → 排序值 ↓ highest first, ↑ lowest first; the list's 价格 ↑ cheapest first, ↓ dearest first, 库存 ↓ most first, ↑ least first. */
    @Test
    fun goodsTabSortsByCreationTime() {
        create("可乐", "30", "2", "2")
        create("橙汁", "5", "3", "1")
        val tab = tab()
        // as the sales home's pager makes it: its sort pop's choices come with the sales module's type
        tab.storeId = OrderType.sales.key
        Wait.until("the goods list") { tab.adapter?.data?.size == 2 }
        for ((arrow, order) in listOf(R.id.image_sort_up to listOf("可乐", "橙汁"), R.id.image_sort_down to listOf("橙汁", "可乐"))) {
            tap(tab.headerBar!!.imageRight!!)
            tap(tab.popup!!.contentView.findViewById<View>(R.id.created_at).findViewById(arrow))
            Wait.until("the goods in the order of $order") { tab.adapter?.data?.map { it.goodsName } == order }
        }
        for ((arrow, order) in listOf(R.id.image_sort_down to listOf("可乐", "橙汁"), R.id.image_sort_up to listOf("橙汁", "可乐"))) {
            tap(tab.headerBar!!.imageRight!!)
            tap(tab.popup!!.contentView.findViewById<View>(R.id.sort_order).findViewById(arrow))
            Wait.until("the goods by 排序值 in the order of $order") { tab.adapter?.data?.map { it.goodsName } == order }
        }
        // the list's sort (over the rows): 价格 ↑ and ↓, whatever price type the list sends (both goods' cost and price rise alike)
        for ((arrow, order) in listOf(R.id.image_sort_up to listOf("可乐", "橙汁"), R.id.image_sort_down to listOf("橙汁", "可乐"))) {
            standIn.tapOn(tab.requireView().findViewById<View>(R.id.mConterFilter).findViewById(R.id.fl_time))
            tap(inShownPopup<View>("the list's sort choices", R.id.sort_price).findViewById(arrow))
            Wait.until("the goods by price in the order of $order") { tab.adapter?.data?.map { it.goodsName } == order }
        }
        // its last row, 库存, on the screen with its arrows: ↓ most stock first, ↑ least first
        for ((arrow, order) in listOf(R.id.image_sort_down to listOf("可乐", "橙汁"), R.id.image_sort_up to listOf("橙汁", "可乐"))) {
            standIn.tapOn(tab.requireView().findViewById<View>(R.id.mConterFilter).findViewById(R.id.fl_time))
            standIn.tapOn(inShownPopup<View>("the list's sort choices", R.id.sort_stock).findViewById(arrow))
            Wait.until("the goods by stock in the order of $order") { tab.adapter?.data?.map { it.goodsName } == order }
        }
    }

    /** Touches the row at [position] of [list] once it is on screen: the goods id of the detail [screen] starts. */
    private fun detailOf(screen: Activity, list: RecyclerView, position: Int): Long? {
        onScreen(list)
        var row: android.view.View? = null
        Wait.until("the row on screen") { row = list.findViewHolderForAdapterPosition(position)?.itemView; row?.isShown == true }
        standIn.tapOn(row!!)
        var next: Intent? = null
        Wait.until("the goods detail") { next = shadowOf(screen).nextStartedActivity; next != null }
        assertEquals(GoodsDetailActivity::class.java.name, next!!.component!!.className)
        return (next!!.getSerializableExtra("GOODSBEAN") as GoodsDetailBean).goodsId
    }

    /** The goods detail shows the item; its cost adjustment saves the new cost, which the server lists in the cost log; its 历史 lists the remark of an earlier cost change. */
    @Test
    fun detailAndCostAdjustment() {
        val id = create("可乐", "30")
        val detail = goodsTab(id)
        val card = stockPart(detail).headView!!
        assertEquals("可乐", (onScreen(card.findViewById(R.id.tite)) as TextView).text.toString())
        assertEquals("2箱6瓶", (onScreen(card.findViewById(R.id.tvTip)) as TextView).text.toString())

        // the stock-and-cost part hands the goods over by id, through the detail cache
        var bean: GoodsDetailBean? = null
        Wait.until("the goods detail") { bean = GoodsDetailCache.detailCache[id] ?: detailBean(detail); bean != null }
        GoodsDetailCache.detailCache.put(id, bean!!)
        costSaved(Intent().putExtra("GOODSID", id))
        val log = StandInSession.post("web/goods-srv/v1/Goods/CostLog", """{"goodsId":$id}""").asJsonObject["logs"].asJsonArray
        assertEquals(listOf(3.0), log.map { it.asJsonObject["cost"].asDouble })
        // a cost change saved with a remark: the cost screen's 历史 lists it
        StandInSession.post("web/goods-srv/v1/Goods/UpdateCost", """{"goodsId":$id,"cost":"3","remark":"供货价上调"}""")
        // the cost raised to 34, then lowered to 29
        costSaved(Intent().putExtra("GOODSID", id), "34")
        costSaved(Intent().putExtra("GOODSID", id), "29")
        val cost = standIn.open(GoodsCostAdjustActivity::class.java, Intent().putExtra("GOODSID", id))
        standIn.recentRemarksList(cost, cost.findViewById(R.id.image_remark_history), "供货价上调")
        // the cost screen's 成本价记录 opens the cost log, whose filter's rows open their choosers by a touch
        val logIntent = next(cost, "the cost log") { tap(cost.findViewById<TextMarketHeaderBar>(R.id.mHeaderBar).rightIcon) }
        val costLog = standIn.open(GoodsCostLogListActivity::class.java, logIntent)
        // the log lists the changes oldest first, each marked against the one before: none on the first and the unchanged 3, 上涨 on 34, 下降 on 29
        val rows = costLog.findViewById<RecyclerView>(R.id.mRecyclerView)
        Wait.until("the cost log's four rows") { costMarks(rows).size == 4 }
        assertEquals(listOf(3.0 to 0, 3.0 to 0, 34.0 to R.drawable.icon_yin, 29.0 to R.drawable.icon_kui), costMarks(rows))
        filterRowsOpenByATouch(costLog)
    }

    /** The cost log's rows on screen, top down (its date headers left out): each one's cost and the picture marking its change (0 for none). */
    private fun costMarks(list: RecyclerView): List<Pair<Double, Int>> {
        onScreen(list)
        return (0 until list.childCount).map { list.getChildAt(it) }.mapNotNull { row ->
            row.findViewById<TextView>(R.id.tv_inventory)?.text?.toString()?.toDoubleOrNull()?.let { cost ->
                cost to (row.findViewById<TextView>(R.id.tv_opetate).compoundDrawables[0]?.let { shadowOf(it).createdFromResId } ?: 0) }
        }
    }

    /** A log screen's filter (its header's 筛选): its 自定义时间 row opens the date picker on the log's range, this month from its first day to its last, and its 业务员 row the staff list, each by a touch. */
    private fun filterRowsOpenByATouch(log: AppCompatActivity) {
        tap(log.findViewById<TextMarketHeaderBar>(R.id.mHeaderBar).rightIcon)
        var filter: DialogFragment? = null
        Wait.until("the filter") { filter = log.supportFragmentManager.findFragmentByTag("RightDialogFragment") as DialogFragment?; filter?.view != null }
        val rows = filter!!.requireView()
        standIn.tapOn(rows.findViewById(R.id.item_time_select))
        var picker: View? = null
        Wait.until("the date picker") { picker = (filter!!.childFragmentManager.findFragmentByTag("PickerTimeGoodsCostBottomFragment") as DialogFragment?)?.view; picker != null }
        val month = DateUtils.getMonthInterval()
        assertEquals(listOf(month.startTime, month.endTime), listOf(R.id.start_time, R.id.end_time).map { (onScreen(picker!!.findViewById(it)) as TextView).text.toString() })
        tap(picker!!.findViewById(R.id.cencel))
        standIn.tapOn(rows.findViewById(R.id.staffName))
        Wait.until("the staff list") { rows.findViewById<View>(R.id.layout_filter_staff_list).isShown }
    }

    /** The cost screen [intent] opens, with [typed] (3 unless given) typed as the purchase price and saved: the screen, finished. */
    private fun costSaved(intent: Intent, typed: String = "3"): GoodsCostAdjustActivity {
        val cost = standIn.open(GoodsCostAdjustActivity::class.java, intent)
        Wait.until("the goods on the cost screen") { cost.findViewById<TextView>(R.id.goodsName).text.toString() == "可乐" }
        val price = cost.findViewById<EditText>(R.id.purchasePrice)
        onScreen(price)
        price.setText(typed)
        val save = cost.findViewById<android.view.View>(R.id.mSaveBtn)
        // saving is open once the staff's rights have come
        Wait.until("the save button") { shadowOf(save).onClickListener != null }
        tap(save)
        Wait.until("the cost saved") { cost.isFinishing }
        return cost
    }

    /** The goods detail of [id] on its 商品 tab, opened outside an order (no 开单 tab: the sales and purchase add-cart pages land with those parts). */
    private fun goodsTab(id: Long): GoodsDetailActivity {
        BaseConstant.orderType = ""
        return standIn.open(GoodsDetailActivity::class.java, Intent()
            .putExtra("GOODSBEAN", GoodsDetailBean(goodsId = id)).putExtra("SELECTTAB", GoodsDetailActivity.goodsTab))
    }

    /** The detail's 商品 tab shows the goods card (its name) atop the sku rows; the card's purchase price opens the goods' cost adjustment, and the cost saved there is on the card right after. */
    @Test
    fun goodsCardOpensTheCostAdjustment() {
        val id = create("可乐", "30")
        val detail = goodsTab(id)
        val card = stockPart(detail).headView!!
        assertEquals("可乐", (onScreen(card.findViewById(R.id.tite)) as TextView).text.toString())
        tap(card.findViewById(R.id.layoutPurchasePrice))
        val started = shadowOf(detail).nextStartedActivityForResult.intent
        assertEquals(GoodsCostAdjustActivity::class.java.name, started.component!!.className)
        assertEquals(id, started.getLongExtra("GOODSID", -1L))
        val cost = costSaved(started)
        shadowOf(detail).receiveResult(started, shadowOf(cost).resultCode, shadowOf(cost).resultIntent)
        Wait.until("the card's new cost") { (onScreen(card.findViewById(R.id.tvPurchasePrice)) as TextView).text.toString().toDoubleOrNull() == 3.0 }
    }

    /** Opened from the purchase cart of a supplier the goods were bought from (2瓶 at 3), the goods card shows that last order: its date, number and unit. */
    @Test
    fun goodsCardShowsTheLastOrder() {
        val supplier = StandInSession.post("web/ucenter-srv/v0/supplier/create", """{"companyName":"东海饮品","name":"孙八","status":"T"}""").asJsonObject["userId"]
        StandInSession.post("web/order-srv/v1/PurchaseCart/SwitchClient", """{"businessId":$supplier}""")
        val g = StandInSession.post("web/goods-srv/v1/Goods/Create", """{"goodsName":"可乐","units":[{"unitName":"瓶","conversionNumber":1}],"skus":[{}]}""").asJsonObject
        StandInSession.post("web/order-srv/v3/PurchaseCart/SaveGoods", """{"goodsId":${g["goodsId"]},"price":"3","orderType":"purchase",
            "numbers":[{"number":2,"skuId":${g.getAsJsonArray("skus")[0].asJsonObject["skuId"]}}]}""")
        val ledger = StandInSession.post("web/order-srv/v2/PurchaseCart/Checkout", "{}").asJsonObject.getAsJsonArray("ledgers")[0].asJsonObject["ledgerId"]
        StandInSession.post("web/order-srv/v1/PurchaseOrder/Submit", """{"stockOut":false,"receive":{"amount":6,"ledgerId":$ledger}}""")
        BaseConstant.orderType = OrderType.purchase.key
        val detail = standIn.open(GoodsDetailActivity::class.java, Intent()
            .putExtra("GOODSBEAN", GoodsDetailBean(goodsId = g["goodsId"].asLong)).putExtra("SELECTTAB", GoodsDetailActivity.goodsTab))
        val line = stockPart(detail).headView!!.findViewById<TextView>(R.id.lastOrderText)
        Wait.until("the last order on the card") { line.text.isNotEmpty() }
        assertTrue(line.text.toString(), Regex("上次：\\d{4}年\\d{2}月\\d{2}日，2瓶").matches(line.text))
        onScreen(line)
    }

    /** The sku rows under the goods card read their specs; the card's arrow (a picture) opens the goods page, where a multi-spec goods shows its custom field's value. */
    @Test
    fun goodsCardArrowOpensTheGoodsPageWithItsCustomField() {
        val field = StandInSession.post("web/goods-srv/v1/Config/SaveCustomField", """{"fieldIndex":1,"fieldName":"产地"}""").asJsonObject["fieldId"]
        val colour = StandInSession.post("web/goods-srv/v1/Attr/Save", """{"attrName":"颜色","options":[{"value":"红"},{"value":"蓝"}]}""").asJsonObject
        val skus = colour["options"].asJsonArray.joinToString(",") { """{"combines":[{"attrId":${colour["attrId"]},"optionId":${it.asJsonObject["optionId"]}}]}""" }
        val id = StandInSession.post("web/goods-srv/v1/Goods/Create", """{"goodsName":"雨伞","units":[{"unitName":"把","conversionNumber":1}],
            "attrs":[$colour],"skus":[$skus],"customFields":[{"fieldId":$field,"value":"进口"}]}""").asJsonObject["goodsId"].asLong
        val detail = goodsTab(id)
        val rows = stockPart(detail).requireView().findViewById<RecyclerView>(R.id.mSkuRecyclerView)
        // each sku row reads its option's name (the skus were posted with option ids only)
        Wait.until("the sku rows' spec names") { rowTexts(rows, R.id.tvSkuName) == listOf("红", "蓝") }
        val arrow = onScreen(stockPart(detail).headView!!.findViewById(R.id.head_arrow))
        assertTrue("head_arrow shows a picture", arrow.background != null)
        tap(arrow)
        val show = standIn.open(GoodsDetailShowActivity::class.java, shadowOf(detail).nextStartedActivityForResult.intent)
        val fields = show.findViewById<ViewGroup>(R.id.mContanier)
        Wait.until("the custom field") { (fields.getChildAt(0) as? ViewGroup)?.getChildAt(0) is CommonTextItemView }
        val row = onScreen((fields.getChildAt(0) as ViewGroup).getChildAt(0)) as CommonTextItemView
        // the value, captioned with its field's name as 商品属性 has it
        assertEquals("产地 进口", "${row.getMLabelTv()?.text} ${row.getRightValueText()}")
    }

    /** A sku row of the detail's stock part opens its stock adjustment, whose 历史 lists the remark of an earlier count; the counted stock saved there is what the detail shows after. */
    @Test
    fun stockAdjustmentFromTheDetail() {
        val id = create("可乐", "30")
        // a stock count saved with a remark (the stock stays 30)
        StandInSession.post("web/stock-srv/v0/inventory/adjustment", """{"goodsId":$id,"num":"30","remark":"月底盘点"}""")
        val detail = goodsTab(id)
        val part = stockPart(detail)
        val rows = part.requireView().findViewById<RecyclerView>(R.id.mSkuRecyclerView)
        onScreen(rows)
        tap(rows.findViewHolderForAdapterPosition(part.skuAdapter!!.headerLayoutCount)!!.itemView)
        val started = shadowOf(detail).nextStartedActivityForResult.intent
        val adjust = standIn.open(GoodsInventoryAdjustActivity::class.java, started)
        val input = adjust.findViewById<GoodsSkuInputItemView>(R.id.mGoodsSkuInputItemView)
        // the conversion line shows before the fields are bound (after the sku's missing stock values are filled in on IO): the unit names come with the bind
        Wait.until("the stock in 箱 and 瓶") { adjust.findViewById<TextView>(R.id.tv_sku_unit).text.startsWith("箱=12") && input.tv_unit_two!!.text == "箱" }
        // its 历史 lists the remark of that count
        standIn.recentRemarksList(adjust, adjust.findViewById(R.id.image_remark_history), "月底盘点")
        // its 出入库记录 opens the stock log, whose filter's rows open their choosers by a touch
        val logIntent = next(adjust, "the stock log") { tap(adjust.findViewById<TextMarketHeaderBar>(R.id.mHeaderBar).rightIcon) }
        filterRowsOpenByATouch(standIn.open(GoodsInventoryLogListActivity::class.java, logIntent))
        onScreen(input.unitTwoCount!!).let { (it as TextView).text = "1" }
        onScreen(input.unitThreeCount!!).let { (it as TextView).text = "0" }
        tap(adjust.findViewById<android.view.View>(R.id.mSaveBtn))
        Wait.until("the adjustment saved") { adjust.isFinishing }
        shadowOf(detail).receiveResult(started, shadowOf(adjust).resultCode, null)
        // right after, the card and the sku row show the new stock
        Wait.until("the card's new stock") { (onScreen(part.headView!!.findViewById(R.id.tvTip)) as TextView).text.toString() == "1箱" }
        // the rows are regrouped by warehouse on IO, after the card
        Wait.until("the sku row's new stock") { rowTexts(rows, R.id.skuInventoryString) == listOf("1箱") }
    }

    /** In a store of two warehouses, the goods card's warehouse opens the chooser of the store's warehouses, with the sales cart not opened this run. */
    @Test
    fun cardChoosesAmongTheStoresWarehouses() {
        StandInSession.post("web/stock-srv/v0/warehouse/create", """{"name":"二号仓"}""")
        // the sales cart notes there whether the store has several warehouses; it has not been opened
        BaseConstant.initialized = false
        val part = stockPart(goodsTab(create("可乐", "30")))
        standIn.tapOn(part.headView!!.findViewById(R.id.tvAllInventory))
        Wait.until("the warehouse chooser") { part.stockPop?.isShowing == true }
    }

    /** In the tab's multi-select mode, selecting all and taking them off sale moves every goods item off sale; a batch category change moves them into the category. */
    @Test
    fun batchTakesGoodsOffSale() {
        val ids = listOf(create("可乐", "30"), create("橙汁", "5"))
        val tab = tab()
        Wait.until("the goods list") { tab.adapter?.data?.size == 2 }
        // the row's swipe menu (多选), swiped open, puts the list in its multi-select mode
        val row = rowMenu(tab, "操作")
        // in that mode a touch on a row selects it
        standIn.tapOn(row)
        Wait.until("the touched row selected") { tab.adapter!!.data[0].isSelect == true }
        tap(tab.requireView().findViewById<CheckBox>(R.id.tv_checkout))
        tap(tab.requireView().findViewById<android.view.View>(R.id.option))
        var operate: GoodsOperateDialogFragment? = null
        Wait.until("the operations") { operate = tab.childFragmentManager.findFragmentByTag("GoodsOperateDialogFragment") as GoodsOperateDialogFragment?; operate?.view != null }
        val items = operate!!.requireView().findViewById<RecyclerView>(R.id.recyclerview)
        onScreen(items)
        tap(items.findViewHolderForAdapterPosition(operate!!.dataList.indexOfFirst { it.title == "下架" })!!.itemView)
        confirmBatch(ids, "both goods off sale") { it["onSale"].asInt == 0 }

        // the category picker's answer (分类 in the same menu) moves both, once confirmed, into the picked category
        val drinks = StandInSession.post("web/goods-srv/v1/Categories/Save", """{"categoryName":"饮料"}""").asJsonObject["categoryId"].asLong
        Wait.until("the reloaded list") { tab.adapter?.data?.size == 2 && tab.adapter!!.data.all { it.onSale == 0 } }
        tab.adapter!!.data.forEach { it.isSelect = true }
        tab.onActivityResult(100, Activity.RESULT_OK, Intent().putExtra("selectedCategories", arrayListOf(GoodsCategory(drinks, "饮料"))))
        confirmBatch(ids, "both goods in 饮料") { goods -> goods["categories"].asJsonArray.map { it.asJsonObject["id"].asLong } == listOf(drinks) }
    }

    /** Swipes open the right menu of the tab's first row and taps its item worded [word]: the row. */
    private fun rowMenu(tab: GoodsListFragment, word: String): SwipeMenuLayout {
        val list = tab.requireView().findViewById<RecyclerView>(R.id.mRecyclerView)
        onScreen(list)
        var row: SwipeMenuLayout? = null
        // Frames move the menu's scroller on; a row the list has rebound (closed, or another view) is found and opened again.
        // The item is tapped as soon as a finger reaches it, before another rebind can close the menu.
        Wait.until("the first row's $word tapped on the screen") {
            row = list.findViewHolderForAdapterPosition(tab.adapter!!.headerLayoutCount)?.itemView as SwipeMenuLayout?
            row?.computeScroll()
            if (row?.scrollX == 0) row?.smoothOpenRightMenu()
            val item = row?.let { withText(it, word)?.parent as View? }
            val seen = android.graphics.Rect()
            item != null && item.isShown && item.getGlobalVisibleRect(seen) && seen.centerX() in 0 until item.resources.displayMetrics.widthPixels &&
                seen.centerY() in 0 until item.resources.displayMetrics.heightPixels && item.performClick()
        }
        shadowOf(android.os.Looper.getMainLooper()).idle()
        return row!!
    }

    /** The row's swipe menu 编辑商品 opens the goods' edit form; a new name saved there is on the row at once, with no pull. */
    @Test
    fun rowShowsTheNameSavedFromItsSwipeMenu() {
        create("可乐", "30")
        val tab = tab()
        Wait.until("the goods list") { tab.adapter?.data?.size == 1 }
        rowMenu(tab, "商品")
        val started = shadowOf(tab.requireActivity()).nextStartedActivityForResult.intent
        val edit = standIn.open(GoodsCreateOrEditActivity::class.java, started)
        val form = edit.supportFragmentManager.fragments.filterIsInstance<GoodsBaseMesageFragment>().single()
        val name = form.requireView().findViewById<CommonTextItemView>(R.id.item_goods_name)
        Wait.until("the goods on the form") { name.getRightValueText() == "可乐" }
        onScreen(name)
        name.setRightText("百事可乐")
        tap(edit.findViewById<View>(R.id.mSaveButton))
        returnTo(tab.requireActivity(), started, edit)
        Wait.until("the row's new name") { rowTexts(tab.requireView().findViewById(R.id.mRecyclerView), R.id.goodsName) == listOf("百事可乐") }
    }

    /** Confirms the batch operation's dialog; waits until the server's goods of [ids] are all as [done] says. */
    private fun confirmBatch(ids: List<Long>, what: String, done: (com.google.gson.JsonObject) -> Boolean) {
        tap(ShadowDialog.getLatestDialog().findViewById<android.view.View>(com.kotlin.base.R.id.confirm))
        Wait.until(what) { ids.all { done(StandInSession.post("web/search-srv/v1/search/GetGoods", """{"goodsId":$it}""").asJsonObject) } }
    }

    /** A row's swipe menu 打印, 2 copies, 确定: with no tag printer the app asks for one (请先设置标签打印机); with one, a job of the goods' tags to it, in 2 copies, followed by its id. */
    @Test
    fun swipeMenuPrintsTags() {
        val id = create("可乐", "30")
        val tab = tab()
        Wait.until("the goods list") { tab.adapter?.data?.size == 1 }
        var copies: android.app.Dialog? = null
        fun printTwo() {
            rowMenu(tab, "打印")
            copies = ShadowDialog.getLatestDialog()
            tap(copies!!.findViewById(R.id.ic_plus))
            tap(copies!!.findViewById(R.id.confirm))
        }
        printTwo()
        Wait.until("the 请先设置标签打印机 dialog") { ShadowDialog.getLatestDialog().let { it !== copies && it.isShowing && withText(it.window!!.decorView, "请先设置标签打印机") != null } }
        ShadowDialog.getLatestDialog().dismiss()
        StubServer.get().recordPrintersBought(5, 1)
        StandInSession.post("web/print-srv/v0/print/device-set", """{"deviceId":"T3001","deviceKey":"K3001","type":5}""")
        val jobs = mutableListOf<Long?>()
        val printed = com.kotlin.base.rx.bus.Bus.getBus().ofType(com.kotlin.base.data.bus.PrintContentEvent::class.java).subscribe { jobs += it.jobId }
        printTwo()
        Wait.until("the tag print job") { jobs.isNotEmpty() }
        printed.dispose()
        val job = StandInSession.get("web/print-srv/v0/tag-template/printStatus/${jobs.single()}").asJsonObject
        assertEquals(listOf(id), job["goodsIds"].asJsonArray.map { it.asLong })
        assertEquals(2, job["printNum"].asInt)
        assertEquals(StandInSession.get("web/print-srv/v1/print/device-list?type=5").asJsonObject["list"].asJsonArray.single().asJsonObject["id"].asLong,
                job["deviceId"].asLong)
    }

    /** Sharing a goods item to WeChat from its detail asks the server for the item's share page and opens the cover share screen with its QR. */
    @Test
    fun shareOpensTheCoverWithTheGoodsQr() {
        val id = create("可乐", "30")
        val show = standIn.open(GoodsDetailShowActivity::class.java, Intent().putExtra("GOODSID", id))
        Wait.until("the goods") { show.goodsDetail?.goodsName == "可乐" }
        tap(show.findViewById<TextMarketHeaderBar>(R.id.mTabLayoutMarketHeaderBar).rightIcon!!)
        var share: GoodsShareBottomDialogFragment? = null
        Wait.until("the share choices") { share = show.supportFragmentManager.fragments.filterIsInstance<GoodsShareBottomDialogFragment>().firstOrNull(); share?.view != null }
        val choices = share!!.requireView().findViewById<RecyclerView>(R.id.recyclerview)
        onScreen(choices)
        tap(choices.findViewHolderForAdapterPosition(0)!!.itemView)

        var next: Intent? = null
        Wait.until("the cover share screen") { next = shadowOf(show).peekNextStartedActivity(); next != null }
        assertEquals(GoodsCoverImageShareActivity::class.java.name, next!!.component!!.className)
        val qr = next!!.getSerializableExtra("GOODSSHAREQRRESP") as GoodsShareQrResp
        assertTrue(qr.shareParams!!.path!!, qr.shareParams!!.path!!.startsWith("pages/goods/detail?goodsId=$id&"))
        assertTrue(!qr.qrData.isNullOrEmpty())
    }

    /** One tap gives the goods that have a barcode but no picture the picture the goods library holds for that barcode. */
    @Test
    fun matchesPicturesByBarcode() {
        // the owner's second store sells the same cola, with its picture: the library's entry for the barcode
        val second = StandInSession.post("web/ucenter-srv/v0/company/create", """{"companyName":"二店"}""").asJsonObject["companyId"].asString
        val token = StandInSession.post("web/ucenter-srv/v0/company/switch", """{"companyId":$second}""").asJsonObject["token"].asString
        val picture = StubServer.get().baseUrl() + "oss/goods/cola.png"
        fun cola(name: String, extra: String) = """{"goodsName":"$name","units":[{"unitName":"瓶","conversionNumber":1}],
            "barcodeLists":[{"barcodes":[{"barcode":"6901234567890"}],"unitRef":"${'$'}.units[0]"}]$extra}"""
        postAs(token, "web/goods-srv/v1/Goods/Create", cola("可乐", ""","resources":[{"url":"$picture"}]"""))
        val id = StandInSession.post("web/goods-srv/v1/Goods/Create", cola("可乐 500ml", "")).asJsonObject["goodsId"].asLong
        val juice = create("橙汁", "5")

        val screen = standIn.open(IntellectGoodsMatchingActivity::class.java)
        val submit = screen.findViewById<TextView>(R.id.mSumbitButton)
        Wait.until("the start state") { submit.text.toString() == "一键从商品库匹配图片" }
        val need = screen.findViewById<TextView>(R.id.tvNeedMatchPictureSum)
        Wait.until("the goods to match counted") { need.text.toString() == "1" }
        tap(submit)
        Wait.until("the match result") { submit.text.toString() == "完成" }
        assertEquals("1", screen.findViewById<TextView>(R.id.SuccesSuccessCount).text.toString())
        val resources = StandInSession.post("web/search-srv/v1/search/GetGoods", """{"goodsId":$id}""").asJsonObject["resources"].asJsonArray
        assertEquals(listOf(picture), resources.map { it.asJsonObject["path"].asString })

        // 商品条码生成 (the barcode rule's button) counts and numbers the goods without a barcode: 橙汁, not a deleted one
        StandInSession.post("web/goods-srv/v1/Goods/Delete", """{"goodsId":${create("旧果汁", "0")}}""")
        val rule = standIn.open(BarCodeCreateRuleActivity::class.java)
        fun shown(id: Int) = rule.findViewById<CommonTextItemView>(id).getRightValueText()!!
        Wait.until("the rule's 店铺代码 and 起始编号") { shown(R.id.store_code).isNotEmpty() && shown(R.id.start_code).isNotEmpty() }
        val prefix = "20" + shown(R.id.store_code) + "%06d".format(shown(R.id.start_code).toLong())
        val barcodes = standIn.open(BarCodeCreateActivity::class.java, next(rule, "商品条码生成") { tap(rule.findViewById<View>(R.id.mSaveBtn)) })
        val generate = barcodes.findViewById<TextView>(R.id.mSaveBtn)
        Wait.until("the goods without a barcode") { generate.text.toString() == "一键生成商品条码" }
        assertEquals("1", barcodes.findViewById<TextView>(R.id.no_code_count).text.toString())
        tap(generate)
        Wait.until("the barcodes generated") { generate.text.toString() == "完成" }
        assertEquals("1", barcodes.findViewById<TextView>(R.id.finish_code_success_count).text.toString())
        // 橙汁's barcode: 20, the 店铺代码 and 起始编号 the rule page showed, then the EAN-13 check digit
        val code = StandInSession.post("web/search-srv/v1/search/GetGoods", """{"goodsId":$juice}""").asJsonObject["barcodeLists"].asJsonArray.single().asJsonObject["barcode"].asString
        assertEquals(prefix, code.take(12))
        assertEquals(13, code.length)
        assertEquals(0, code.mapIndexed { i, c -> (c - '0') * (if (i % 2 == 0) 1 else 3) }.sum() % 10)
    }

    /** A call of another session (the owner's phone signed in to another store): its data. */
    private fun postAs(token: String, path: String, json: String) {
        val c = java.net.URL(StubServer.get().baseUrl() + path).openConnection() as java.net.HttpURLConnection
        c.requestMethod = "POST"
        c.doOutput = true
        c.setRequestProperty("Content-Type", "application/json")
        c.setRequestProperty("Authorization", "Bearer $token")
        c.outputStream.use { it.write(json.toByteArray()) }
        assertEquals(200, c.responseCode)
    }

    private fun detailBean(detail: GoodsDetailActivity): GoodsDetailBean? =
        ReflectionHelpers.getField<GoodsDetailBean?>(detail, "goodsBean")?.takeIf { it.goodsName != null }
}
