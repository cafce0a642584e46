package com.kotlin.purchasecenter

import android.app.Activity
import android.content.Intent
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.EditorInfo
import android.widget.EditText
import android.widget.ImageView
import android.widget.Button
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.RecyclerView
import com.google.gson.JsonObject
import com.kotlin.base.common.BaseApplication
import com.kotlin.base.data.protocol.order.OrderType
import com.kotlin.base.widgets.DragButton
import com.kotlin.base.widgets.itemview.CommonTextItemView
import com.kotlin.base.widgets.toolbar.ConfigTabLayoutMarketHeaderBar
import com.kotlin.base.widgets.toolbar.SearchFilterSubHeaderBar
import com.kotlin.base.widgets.toolbar.TextMarketHeaderBar
import com.kotlin.business.ui.HwScanQRCodeActivity
import com.kotlin.clientcenter.StandInSession
import com.kotlin.goodscenter.ui.detail.activity.GoodsDetailActivity
import com.kotlin.goodscenter.ui.home.fragment.GoodsListFragment
import com.kotlin.goodscenter.ui.search.activity.GoodsCategoryActivity
import com.kotlin.goodscenter.ui.search.fragment.GoodsCategoryListFragment
import com.kotlin.purchasecenter.home.PurchaseHomeFragment
import com.kotlin.purchaseorder.ui.cart.draft.DraftListActivity
import com.kotlin.purchaseorder.ui.cart.home.CartListFragment
import com.kotlin.purchaseorder.ui.cart.home.ChoosePriceTypeActivity
import com.kotlin.purchaseorder.ui.cart.base.BaseCartRemarkActivity
import com.kotlin.purchaseorder.ui.order.cashier.CartCashierActivity
import com.kotlin.purchaseorder.ui.order.cashier.CartOrderCancelActivity
import com.kotlin.purchaseorder.ui.order.cashier.ChooseStockActivity
import com.kotlin.purchaseorder.ui.order.cashier.OrderCashierActivity
import com.kotlin.purchaseorder.ui.order.cashier.QuickReceiptReturnActivity
import com.kotlin.purchaseorder.ui.order.detail.OrderDetailActivity
import com.kotlin.purchaseorder.ui.order.operatelog.OrderOperateLogActivity
import com.kotlin.purchaseorder.ui.order.home.order.OrderListFragment
import com.kotlin.suppliercenter.ui.client.home.OfficialFragment
import com.zenvidex.xstore.launch.ShadowLogisticsCenter
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import server.StubServer
import testing.StandInRule
import testing.addFromCategory
import testing.addOnTab
import testing.next
import testing.onScreen
import testing.Wait

/**
 * Purchasing from the purchase home (PurchaseHomeFragment) and the screens it opens, through their
 * presenters and PurchaseOrderComponent, against the stand-in server.
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = BaseApplication::class, shadows = [ShadowLogisticsCenter::class],
        instrumentedPackages = ["com.alibaba.android.arouter.core"])
class PurchaseScreensTest {

    class Host : AppCompatActivity() {
        override fun onCreate(savedInstanceState: android.os.Bundle?) {
            setTheme(R.style.AppTheme)
            super.onCreate(savedInstanceState)
        }
    }

    @get:Rule val standIn = StandInRule(OrderType.purchase.key)

    /** What the loading screen keeps and preloads (the goods tab waits for the account). */
    @Before
    fun preload() = standIn.preload()

    private fun post(path: String, json: String): JsonObject = StandInSession.post(path, json).asJsonObject

    /** Goods of one unit (with [barcode], if any) and one sku created by another device: its id and sku id. */
    private fun goods(name: String, barcode: String = ""): Pair<Long, Long> {
        val g = post("web/goods-srv/v1/Goods/Create", """{"goodsName":"$name","units":[{"unitName":"袋"}],
            "barcodeLists":[{"unitRef":"$.units[0]","barcodes":[{"barcode":"$barcode"}]}],"skus":[{}]}""")
        return g["goodsId"].asLong to g.getAsJsonArray("skus")[0].asJsonObject["skuId"].asLong
    }

    /** What another device of the store puts into the purchase cart (in the unit [unitId], if given). */
    private fun intoCart(goods: Pair<Long, Long>, price: String, number: Int, unitId: Long? = null) =
        post("web/order-srv/v3/PurchaseCart/SaveGoods", """{"goodsId":${goods.first},"price":"$price","orderType":"purchase",${unitId?.let { "\"unitId\":$it," }.orEmpty()}
            "numbers":[{"number":$number,"skuId":${goods.second}}]}""")

    private fun stock(goodsId: Long): String = post("web/search-srv/v1/search/GetGoods", """{"goodsId":$goodsId}""")["stock"].asString

    /** The purchase home in its host, and its cart tab once the cart has loaded [rows] goods. */
    private fun home(rows: Int): Pair<Host, PurchaseHomeFragment> {
        val host = standIn.open(Host::class.java)
        val home = PurchaseHomeFragment()
        host.supportFragmentManager.beginTransaction().add(android.R.id.content, home).commitNow()
        Wait.until("the cart with $rows goods") { cartOf(home)?.let { it.view != null && it.mItemList?.size == rows } == true }
        // each goods row and the 添加商品 footer under them are as high as what they hold: all show on the list at once
        if (rows > 0) Wait.until("the $rows rows and the footer on screen") {
            val list = cartOf(home)!!.requireView().findViewById<RecyclerView>(com.kotlin.purchaseorder.R.id.mRecyclerView)
            (0 until list.childCount).map(list::getChildAt).count { it.isShown && it.height > 0 && it.bottom <= list.height } == rows + 1
        }
        return host to home
    }

    private fun cartOf(home: PurchaseHomeFragment) = home.childFragmentManager.fragments.filterIsInstance<CartListFragment>().firstOrNull()

    /** Taps the home's bottom tab titled [title]. */
    private fun tapTab(home: PurchaseHomeFragment, title: String) {
        val bar = home.requireView().findViewById<ViewGroup>(R.id.navigationBar)
        fun find(v: View): View? = if (v is TextView && v.text == title) v
            else (v as? ViewGroup)?.let { g -> (0 until g.childCount).firstNotNullOfOrNull { find(g.getChildAt(it)) } }
        var tab = find(bar.getChildAt(bar.childCount - 1))!!
        while (!tab.hasOnClickListeners()) tab = tab.parent as View
        testing.tap(tab)
    }

    /** A finger's tap on [view]: taken by the view (one that listens or takes clicks itself, as a tab) or by the row around it that listens. */
    private fun tap(view: View) {
        var at = view
        while (!at.hasOnClickListeners() && !(at === view && at.isClickable)) at = at.parent as? View ?: throw AssertionError("nothing takes a tap on ${view.javaClass.simpleName}")
        testing.tap(at)
    }

    /** Confirms the app's confirmation dialog (InputTipDialog) that is showing. */
    private fun confirmDialog() {
        Wait.until("the confirmation dialog") { ShadowDialog.getLatestDialog()?.isShowing == true }
        tap(ShadowDialog.getLatestDialog().findViewById<Button>(com.kotlin.base.R.id.confirm))
    }

    @Test
    fun theSupplierCartChecksOutIntoAPurchaseOrder() {
        // 可乐 has a 零售价 of 30
        val retailType = StandInSession.get("web/goods-srv/v1/Config/GetPriceTypeList").asJsonObject.getAsJsonArray("prices")[0].asJsonObject["priceTypeId"]
        val goods = post("web/goods-srv/v1/Goods/Create", """{"goodsName":"可乐","units":[{"unitName":"袋"}],"skus":[{}],
            "priceLists":[{"unitRef":"$.units[0]","prices":[{"priceTypeId":$retailType,"price":"30"}]}]}""")["goodsId"].asLong
        // the cart's supplier (not the walk-in one, for which the cart doesn't reload after a warehouse switch)
        val supplier = post("web/ucenter-srv/v0/supplier/create", """{"companyName":"南方饮品","name":"钱七","status":"T"}""")["userId"].asLong
        post("web/order-srv/v1/PurchaseCart/SwitchClient", """{"businessId":$supplier}""")
        // the store keeps a second warehouse; 开单入库 is on in its purchase setting
        val storeWarehouse = post("web/stock-srv/v0/warehouse/create", """{"name":"门店仓"}""")["warehouseId"].asLong
        post("web/config-srv/v0/company/system-procurement", """{"key":"procurementSetting","value":"{\"orderInStepLibrary\":\"T\"}"}""")
        val (host, home) = home(0)
        val cart = cartOf(home)!!
        // with two warehouses the cart's 仓库 row shows; a touch on it opens the warehouse choice, where 门店仓 is chosen
        val stockRow = cart.requireView().findViewById<CommonTextItemView>(com.kotlin.purchaseorder.R.id.stock_choose)
        val cartStocks = next(host, "the cart's warehouses") { standIn.tapOn(stockRow) }
        assertEquals(ChooseStockActivity::class.java.name, cartStocks.component!!.className)
        val chooseStock = standIn.open(ChooseStockActivity::class.java, cartStocks)
        val cartStockRows = onScreen(chooseStock.findViewById<RecyclerView>(com.kotlin.purchaseorder.R.id.rv_stocklist)) as RecyclerView
        Wait.until("the store's two warehouses") { cartStockRows.findViewHolderForAdapterPosition(1) != null }
        // the switch is held at the stand-in (a slow network): a cart reload sent with it is answered first, with the old
        // warehouse; the cart reloads once the switch is answered, and keeps 门店仓 on its row and in its answer
        val switch = "web/order-srv/v2/PurchaseCart/SwitchWarehouse"
        fun reload() = CartListFragment::class.java.getDeclaredField("cartListReq").apply { isAccessible = true }.get(cart)
        val (reloadBefore, answerBefore) = reload() to cart.cartOrderClientInfo.mCartInfo
        StubServer.get().holdNext(switch)
        standIn.tapOn(cartStockRows.findViewHolderForAdapterPosition(chooseStock.adapter.data.indexOfFirst { it.name == "门店仓" })!!.itemView)
        Wait.until("门店仓 on the cart's row; a reload sent with the switch answered") {
            chooseStock.isFinishing && stockRow.getRightValueText() == "门店仓" && (reload() === reloadBefore || cart.cartOrderClientInfo.mCartInfo !== answerBefore)
        }
        StubServer.get().release()
        Wait.until("the cart's answer with 门店仓") { cart.cartOrderClientInfo.mCartInfo?.warehouseName == "门店仓" }
        assertEquals("门店仓", stockRow.getRightValueText())
        // a finger on the round add button (beside the scan button) opens the goods to choose from, not the scanner; nor does it look like it
        val addButton = cart.requireView().findViewById<ImageView>(com.kotlin.purchaseorder.R.id.buttonAddGoodsCart)
        val added = next(host, "the goods to choose from") { standIn.tapOn(addButton) }
        assertEquals(GoodsCategoryActivity::class.java.name, added.component!!.className)
        val root = cart.requireView().findViewById<ViewGroup>(com.kotlin.purchaseorder.R.id.root_layout)
        val scanButton = (0 until root.childCount).map { root.getChildAt(it) }.filterIsInstance<DragButton>().single()
        assertNotEquals(shadowOf(scanButton.background).createdFromResId, shadowOf(addButton.drawable).createdFromResId)

        // the 商品 tab lists the goods; a tap on its row opens their detail, whose 开单 tab puts 3 bags at 24 into the purchase cart
        tapTab(home, "商品")
        var list: GoodsListFragment? = null
        Wait.until("the goods list") {
            list = home.childFragmentManager.fragments.filterIsInstance<GoodsListFragment>().firstOrNull()
            list?.adapter?.data?.size == 1
        }
        val rows = onScreen(list!!.requireView().findViewById<RecyclerView>(com.kotlin.goodscenter.R.id.mRecyclerView)) as RecyclerView
        Wait.until("the goods row") { rows.findViewHolderForAdapterPosition(0) != null }
        val detailIntent = next(host, "the goods detail") { tap(rows.findViewHolderForAdapterPosition(0)!!.itemView) }
        val detail = standIn.open(GoodsDetailActivity::class.java, detailIntent)
        addOnTab(detail, "可乐", "3", "24")
        tapTab(home, "开单")
        Wait.until("the purchase cart with the goods") { cart.mItemList?.size == 1 }
        // its supplier block names the supplier and its contact (not the supplier twice)
        val supplierBlock = cart.requireView().findViewById<TextView>(com.kotlin.purchaseorder.R.id.tv_client_message)
        Wait.until("the supplier and its contact") { supplierBlock.text.toString() == "南方饮品-钱七" }
        onScreen(supplierBlock)
        Wait.until("the cart total") { cart.requireView().findViewById<TextView>(com.kotlin.purchaseorder.R.id.goodsAmount).text.toString().contains("72") }

        // 添加商品 under the cart's rows lists the goods by category, for the cart's warehouse with their stock there (5 bags
        // of 红茶 counted in 门店仓) and their purchase price (31/袋); a row opens its detail on the goods tab, whose 开单 tab puts 2 bags at 10 into the cart
        val tea = goods("红茶", "6901234567893")
        post("web/stock-srv/v0/inventory/adjustment", """{"goodsId":${tea.first},"skuId":${tea.second},"warehouseId":$storeWarehouse,"num":"5"}""")
        // 红茶's cost, 31 a bag, set on another device
        post("web/goods-srv/v1/Goods/UpdateCost", """{"goodsId":${tea.first},"cost":"31"}""")
        fun named(v: View, text: String): Boolean = v is TextView && v.text == text || v is ViewGroup && (0 until v.childCount).any { named(v.getChildAt(it), text) }
        val cartRows = onScreen(cart.requireView().findViewById<RecyclerView>(com.kotlin.purchaseorder.R.id.mRecyclerView)) as RecyclerView
        var addGoods: View? = null
        Wait.until("添加商品 under the cart's rows") { cartRows.scrollToPosition(cartRows.adapter!!.itemCount - 1); addGoods = (0 until cartRows.childCount).map(cartRows::getChildAt).firstOrNull { named(it, "添加商品") }; addGoods != null }
        val choose = next(host, "the goods to choose from") { tap(addGoods!!) }
        val category = standIn.open(GoodsCategoryActivity::class.java, choose)
        Wait.until("红茶's stock in 门店仓 and its purchase price") {
            val rv = category.supportFragmentManager.fragments.filterIsInstance<GoodsCategoryListFragment>().firstOrNull()?.view?.findViewById<RecyclerView>(com.kotlin.goodscenter.R.id.mRecyclerView)
            val row = rv?.let { (0 until it.childCount).map(it::getChildAt).firstOrNull { v -> named(v, "红茶") } }
            row?.findViewById<TextView>(com.kotlin.goodscenter.R.id.inventoryStr)?.text?.toString() == "实际:5袋"
                && row?.findViewById<TextView>(com.kotlin.goodscenter.R.id.unit)?.text?.toString() == "31/袋"
        }
        assertEquals("门店仓", category.findViewById<TextView>(com.kotlin.goodscenter.R.id.tv_cangku).text.toString())
        // its add-cart page shows, untyped, 红茶's purchase price (its cost, 31 a bag), and 合计 124 for 4 bags
        standIn.addFromCategory(category, "红茶", "2", "10") { add ->
            val price = add.requireView().findViewById<TextView>(com.kotlin.purchaseorder.R.id.new_price_edit)
            Wait.until("红茶's purchase price") { price.text.toString().toDoubleOrNull() == 31.0 }
            onScreen(price)
            (onScreen(add.requireView().findViewById<EditText>(com.kotlin.purchaseorder.R.id.number_edit)) as EditText).setText("4")
            val total = onScreen(add.requireView().findViewById<TextView>(com.kotlin.purchaseorder.R.id.singleGoodsAmount)) as TextView
            Wait.until("合计 for 4 bags") { total.text.toString().toDoubleOrNull() == 124.0 }
        }
        Wait.until("the purchase cart with both goods") { cart.mItemList?.size == 2 }
        Wait.until("the cart total with both") { cart.requireView().findViewById<TextView>(com.kotlin.purchaseorder.R.id.goodsAmount).text.toString().contains("92") }

        // the header's scan icon: 红茶's scanned barcode opens its detail, whose 开单 tab keeps 2 bags at 10; when the
        // detail returns the scanner opens again for the next goods, and leaving it keeps the cart
        val scan = next(host, "the scanner") { tap(cart.requireView().findViewById<SearchFilterSubHeaderBar>(com.kotlin.purchaseorder.R.id.mSearchFilterHeaderBar).rightIcon) }
        assertEquals(HwScanQRCodeActivity::class.java.name, scan.component!!.className)
        shadowOf(host).receiveResult(scan, Activity.RESULT_OK, Intent().putExtra("ScanQRCode", "6901234567893"))
        val scanned = next(host, "the scanned goods' detail") { }
        assertEquals(GoodsDetailActivity::class.java.name, scanned.component!!.className)
        addOnTab(standIn.open(GoodsDetailActivity::class.java, scanned), "红茶", "2", "10")
        shadowOf(host).receiveResult(scanned, Activity.RESULT_OK, null)
        val again = next(host, "the scanner again") { }
        assertEquals(HwScanQRCodeActivity::class.java.name, again.component!!.className)
        shadowOf(host).receiveResult(again, Activity.RESULT_CANCELED, null)
        Wait.until("the cart still with both") { cart.mItemList?.size == 2 }

        // with the goods in the cart, a touch on the 价格类型 row opens 选择价格类型, which lists, for the named supplier,
        // 上次价 and the store's price types; the one touched (and confirmed) shows on the row
        val priceRow = cart.requireView().findViewById<CommonTextItemView>(com.kotlin.purchaseorder.R.id.price_choose)
        Wait.until("the cart's price types") { cart.cartOrderClientInfo.pricesList?.isNotEmpty() == true }
        val prices = standIn.open(ChoosePriceTypeActivity::class.java, next(host, "the price types") { standIn.tapOn(priceRow) })
        val priceRows = onScreen(prices.findViewById<RecyclerView>(com.kotlin.purchaseorder.R.id.rv_list)) as RecyclerView
        Wait.until("the price types listed") { priceRows.findViewHolderForAdapterPosition(0) != null }
        assertEquals(listOf("上次价", "成本价", "零售价"), prices.priceTypeList.map { it.value })
        Wait.until("the price types listed") { priceRows.findViewHolderForAdapterPosition(2) != null }
        standIn.tapOn(priceRows.findViewHolderForAdapterPosition(2)!!.itemView)
        confirmDialog()
        Wait.until("the price type chosen") { prices.isFinishing && priceRow.getRightValueText() == "零售价" }
        // the cart's answer after the choice carries it: the cart keeps 零售价, on the header and the row
        val retail = prices.priceTypeList[2].id!!.toLong()
        val header = cart.requireView().findViewById<com.kotlin.base.widgets.toolbar.SelectLayoutMarketHeaderBar>(com.kotlin.purchaseorder.R.id.mTabHeaderBar).selectText!!
        Wait.until("the cart's answer with 零售价, on the header") { cart.cartOrderClientInfo.mCartInfo?.priceTypeId == retail && header.text.endsWith("-零售价") }
        assertEquals("零售价", priceRow.getRightValueText())
        // the goods added before keep their prices (as the confirmation says): 可乐 stays at the 24 typed, not its 零售价 30
        assertEquals("92.00", cart.cartOrderClientInfo.mCartInfo?.goodsAmount)
        // the chosen warehouse stayed: on the cart's row and on the cart
        assertEquals("门店仓", stockRow.getRightValueText())
        assertEquals("门店仓", StandInSession.get("web/order-srv/v1/PurchaseCart/Info").asJsonObject["info"].asJsonObject["warehouseName"].asString)

        // check out: the cashier opens with what the cart checked out
        // one tap: the cashier starts when the checkout answers (each tap before that would start one more)
        tap(cart.requireView().findViewById<View>(com.kotlin.purchaseorder.R.id.settleAccounts))
        val cashierIntent = next(host, "the cashier") { }
        assertEquals(CartCashierActivity::class.java.name, cashierIntent.component!!.className)
        val cashier = standIn.open(CartCashierActivity::class.java, cashierIntent)
        Wait.until("the cashier's order amount") { cashier.findViewById<TextView>(com.kotlin.purchaseorder.R.id.tvOrderAmount).text.toString().contains("92") }
        assertEquals("南方饮品-钱七", (onScreen(cashier.findViewById(com.kotlin.purchaseorder.R.id.tv_client)) as TextView).text.toString())
        // it shows the cart's warehouse; its row opens the warehouse choice, where 门店仓's row shows the mark
        assertEquals("门店仓", cashier.findViewById<TextView>(com.kotlin.purchaseorder.R.id.tvWarehouse).text.toString())
        val stocksIntent = next(cashier, "the warehouses") { tap(cashier.findViewById<View>(com.kotlin.purchaseorder.R.id.tvWarehouse)) }
        val stocks = standIn.open(ChooseStockActivity::class.java, stocksIntent)
        val stockRows = onScreen(stocks.findViewById<RecyclerView>(com.kotlin.purchaseorder.R.id.rv_stocklist)) as RecyclerView
        var storeRow = -1
        var mark: ImageView? = null
        Wait.until("the chosen warehouse's row") {
            storeRow = stocks.adapter.data.indexOfFirst { it.name == "门店仓" }
            mark = stockRows.findViewHolderForAdapterPosition(storeRow)?.itemView?.findViewById(com.kotlin.purchaseorder.R.id.img_check)
            mark != null
        }
        assertEquals(storeRow, stocks.adapter.selectedPosition)
        assertEquals(View.VISIBLE, mark!!.visibility)
        assertEquals(com.kotlin.purchaseorder.R.drawable.select_blue, shadowOf(mark!!.drawable).createdFromResId)
        // left without a new choice, the checkout sends the cart's warehouse: the order lands there even though another
        // device has meanwhile switched the cart to the default warehouse
        stocks.onBackPressed()
        Wait.until("the warehouse choice left") { stocks.isFinishing }
        val defaultWarehouse = StandInSession.get("web/stock-srv/v0/warehouse/own").asJsonArray.map { it.asJsonObject }.single { it["isDefault"].asInt == 1 }
        post("web/order-srv/v2/PurchaseCart/SwitchWarehouse", """{"warehouseId":${defaultWarehouse["warehouseId"]}}""")
        (onScreen(cashier.findViewById<TextView>(com.kotlin.purchaseorder.R.id.amount)) as TextView).text = "50"
        // with 开单入库 on in the purchase setting (and no last choice at a checkout), the cashier's switch is on
        assertEquals(true, cashier.findViewById<com.suke.widget.SwitchButton>(com.kotlin.purchaseorder.R.id.switchStockIn).isChecked)
        tap(cashier.findViewById<View>(com.kotlin.purchaseorder.R.id.mSaveBtn))
        Wait.until("the saved order") { cashier.isFinishing }
        assertEquals(Activity.RESULT_OK, shadowOf(cashier).resultCode)
        // the supplier was paid 50 at the checkout: the word reads 付款成功 (not the sales' 收款成功)
        Wait.until("the checkout's word 付款成功") { ShadowToast.getTextOfLatestToast() == "付款成功" }

        // the order is saved, its goods stocked in as chosen; the cart is empty when the cashier returns
        val order = post("web/order-srv/v1/PurchaseOrder/AggregationList", "{}").getAsJsonArray("list").single().asJsonObject
        assertEquals("92.00", order["orderAmount"].asString)
        assertEquals("门店仓", order["warehouseName"].asString)
        assertEquals("3", stock(goods))
        shadowOf(host).receiveResult(cashierIntent, Activity.RESULT_OK, null)
        Wait.until("the emptied cart") { cart.mItemList.isNullOrEmpty() }
        // its summary reads zeros: 商品种类, 合计 and 商品数量
        val summary = listOf(com.kotlin.purchaseorder.R.id.goodsKind, com.kotlin.purchaseorder.R.id.goodsAmount, com.kotlin.purchaseorder.R.id.totalGoodsNumber)
            .map { cart.requireView().findViewById<TextView>(it) }
        Wait.until("the emptied cart's zeros") { summary.all { it.text.toString().toDoubleOrNull() == 0.0 } }

        // on 上次价, chosen on the 价格类型 row, 可乐 added again for 南方饮品 shows 上次价 at the order's 24 a bag
        val types = standIn.open(ChoosePriceTypeActivity::class.java, next(host, "the price types again") { standIn.tapOn(priceRow) })
        val typeRows = onScreen(types.findViewById<RecyclerView>(com.kotlin.purchaseorder.R.id.rv_list)) as RecyclerView
        Wait.until("上次价 listed") { typeRows.findViewHolderForAdapterPosition(0) != null }
        standIn.tapOn(typeRows.findViewHolderForAdapterPosition(0)!!.itemView)
        confirmDialog()
        Wait.until("上次价 on the cart") { types.isFinishing && cart.cartOrderClientInfo.mCartInfo?.priceTypeId == -1L }
        val goodsAgain = standIn.open(GoodsCategoryActivity::class.java, next(host, "the goods to choose from") { standIn.tapOn(addButton) })
        standIn.addFromCategory(goodsAgain, "可乐", "1", "24") { add ->
            val price = add.requireView().findViewById<TextView>(com.kotlin.purchaseorder.R.id.new_price_edit)
            Wait.until("上次价 at 24") { price.text.toString().toDoubleOrNull() == 24.0 && add.requireView().findViewById<TextView>(com.kotlin.purchaseorder.R.id.select_unit).text == "上次价" }
        }
    }

    @Test
    fun aCaseKeepsItsPriceAtTheLastPriceAndReopenedFromTheCart() {
        // 香醋420ml comes in 瓶 and 箱 of 15; 东海调味 was last bought from at 105 a 箱; the cart is on 上次价 for it
        val supplier = post("web/ucenter-srv/v0/supplier/create", """{"companyName":"东海调味","name":"孙八","status":"T"}""")["userId"].asLong
        post("web/order-srv/v1/PurchaseCart/SwitchClient", """{"businessId":$supplier}""")
        val g = post("web/goods-srv/v1/Goods/Create", """{"goodsName":"香醋420ml","units":[{"unitName":"瓶","conversionNumber":1},
            {"unitName":"箱","conversionNumber":15}],"skus":[{}]}""")
        order(g["goodsId"].asLong to g.getAsJsonArray("skus")[0].asJsonObject["skuId"].asLong, "105", 2, "210",
            g.getAsJsonArray("units")[1].asJsonObject["unitId"].asLong)
        post("web/order-srv/v1/PurchaseCart/SwitchPrice", """{"priceTypeId":-1}""")
        val (host, home) = home(0)
        val cart = cartOf(home)!!
        Wait.until("上次价 on the cart") { cart.cartOrderClientInfo.mCartInfo?.priceTypeId == -1L }
        // the add-cart page in 箱 at 105 with 数量 typed: 合计 [total]
        fun inCases(add: com.kotlin.ordercenter.ui.cart.addcart.AddCartNewFragment, number: String, total: Double) {
            val page = add.requireView()
            (onScreen(page.findViewById<EditText>(com.kotlin.purchaseorder.R.id.number_edit)) as EditText).setText(number)
            Wait.until("$number 箱 at 105: 合计 $total") {
                page.findViewById<TextView>(com.kotlin.purchaseorder.R.id.new_price_edit).text.toString().toDoubleOrNull() == 105.0 &&
                    page.findViewById<TextView>(com.kotlin.purchaseorder.R.id.price_unit).text.toString() == "箱" &&
                    page.findViewById<TextView>(com.kotlin.purchaseorder.R.id.singleGoodsAmount).text.toString().toDoubleOrNull() == total
            }
        }
        fun line(number: Double) = Wait.until("$number 箱 at 105 in the cart") {
            cart.mItemList?.singleOrNull()?.buyInfo?.let { it.number?.toDoubleOrNull() == number && it.price?.toDoubleOrNull() == 105.0 && it.unit?.unitName == "箱" } == true
        }
        // its page opens at the last price: 1 箱 at 105 is 合计 105, 3 are 315, and go into the cart as 3 箱 at 105
        val category = standIn.open(GoodsCategoryActivity::class.java, next(host, "the goods to choose from") {
            standIn.tapOn(cart.requireView().findViewById(com.kotlin.purchaseorder.R.id.buttonAddGoodsCart)) })
        standIn.addFromCategory(category, "香醋420ml", "3", "105") { add -> inCases(add, "1", 105.0); inCases(add, "3", 315.0) }
        line(3.0)
        // the cart's row opens the page again at 105 a 箱 (合计 315 for the 3); 4 make 420, and the line is 4 箱 at 105
        val rows = cart.requireView().findViewById<RecyclerView>(com.kotlin.purchaseorder.R.id.mRecyclerView)
        Wait.until("the cart's row") { rows.findViewHolderForAdapterPosition(0) != null }
        val again = next(host, "the goods' page from the cart's row") { tap(rows.findViewHolderForAdapterPosition(0)!!.itemView) }
        addOnTab(standIn.open(GoodsDetailActivity::class.java, again), "香醋420ml", "4", "105") { add -> inCases(add, "3", 315.0); inCases(add, "4", 420.0) }
        shadowOf(host).receiveResult(again, Activity.RESULT_OK, null)
        line(4.0)
    }

    @Test
    fun aDroppedUnitsLastPriceIsTakenPerBottle() {
        // 陈醋 comes in 瓶, 箱 of 15 (its default) and 件 of 6; 东海调味 was last bought from at 42 a 件, since dropped; the cart is on 上次价
        val supplier = post("web/ucenter-srv/v0/supplier/create", """{"companyName":"东海调味","name":"孙八","status":"T"}""")["userId"].asLong
        post("web/order-srv/v1/PurchaseCart/SwitchClient", """{"businessId":$supplier}""")
        val g = post("web/goods-srv/v1/Goods/Create", """{"goodsName":"陈醋","units":[{"unitName":"瓶","conversionNumber":1},
            {"unitName":"箱","conversionNumber":15,"isDefault":true},{"unitName":"件","conversionNumber":6}],"skus":[{}]}""")
        val units = g.getAsJsonArray("units").map { it.asJsonObject["unitId"].asLong }
        order(g["goodsId"].asLong to g.getAsJsonArray("skus")[0].asJsonObject["skuId"].asLong, "42", 1, "42", units[2])
        post("web/goods-srv/v1/Goods/Save", """{"goodsId":${g["goodsId"].asLong},"goodsName":"陈醋","units":[{"unitId":${units[0]},"unitName":"瓶","conversionNumber":1},
            {"unitId":${units[1]},"unitName":"箱","conversionNumber":15,"isDefault":true}],"skus":[{}]}""")
        post("web/order-srv/v1/PurchaseCart/SwitchPrice", """{"priceTypeId":-1}""")
        val (host, home) = home(0)
        val cart = cartOf(home)!!
        Wait.until("上次价 on the cart") { cart.cartOrderClientInfo.mCartInfo?.priceTypeId == -1L }
        // its page opens at the last price per 瓶 (42 / 6): 2 瓶 at 7 are 合计 14, and go into the cart as 2 瓶 at 7
        val category = standIn.open(GoodsCategoryActivity::class.java, next(host, "the goods to choose from") {
            standIn.tapOn(cart.requireView().findViewById(com.kotlin.purchaseorder.R.id.buttonAddGoodsCart)) })
        standIn.addFromCategory(category, "陈醋", "2", "7") { add ->
            val page = add.requireView()
            (onScreen(page.findViewById<EditText>(com.kotlin.purchaseorder.R.id.number_edit)) as EditText).setText("2")
            Wait.until("2 瓶 at 7: 合计 14") {
                page.findViewById<TextView>(com.kotlin.purchaseorder.R.id.new_price_edit).text.toString().toDoubleOrNull() == 7.0 &&
                    page.findViewById<TextView>(com.kotlin.purchaseorder.R.id.price_unit).text.toString() == "瓶" &&
                    page.findViewById<TextView>(com.kotlin.purchaseorder.R.id.singleGoodsAmount).text.toString().toDoubleOrNull() == 14.0
            }
        }
        Wait.until("2 瓶 at 7 in the cart") {
            cart.mItemList?.singleOrNull()?.buyInfo?.let { it.number?.toDoubleOrNull() == 2.0 && it.price?.toDoubleOrNull() == 7.0 && it.unit?.unitName == "瓶" } == true
        }
    }

    @Test
    fun theCartIsParkedAsADraftAndLoadedBack() {
        val water = goods("矿泉水")
        intoCart(water, "1.5", 10)
        val (host, home) = home(1)
        val cart = cartOf(home)!!

        // park (once the cart's rights have set up the button): the cart empties
        val park = cart.requireView().findViewById<View>(com.kotlin.purchaseorder.R.id.saveDraftOrder)
        Wait.until("the park button") { park.hasOnClickListeners() }
        tap(park)
        Wait.until("the emptied cart") { cart.mItemList.isNullOrEmpty() }

        // the draft list shows the parked cart; a tap loads it back into the cart
        val draftsIntent = next(host, "the drafts") { tap(cart.requireView().findViewById<View>(com.kotlin.purchaseorder.R.id.layoutLoadFromDraft)) }
        val drafts = standIn.open(DraftListActivity::class.java, draftsIntent)
        val draftRows = drafts.findViewById<com.yanzhenjie.recyclerview.SwipeRecyclerView>(com.kotlin.purchaseorder.R.id.mRecyclerView)
        val adapter = draftRows.originAdapter as com.kotlin.purchaseorder.adapter.DraftListAdapter
        Wait.until("the parked draft") { adapter.data.size == 1 }
        assertEquals("15.00", adapter.data[0]?.goodsAmount)
        onScreen(draftRows)
        Wait.until("the draft's row") { draftRows.findViewHolderForAdapterPosition(0) != null }
        tap(draftRows.findViewHolderForAdapterPosition(0)!!.itemView.findViewById(com.kotlin.purchaseorder.R.id.loadFromDraftButton))
        Wait.until("the draft loaded") { drafts.isFinishing }
        Wait.until("the cart with the draft's goods") { cart.mItemList?.size == 1 }

        // the goods are deleted on another device: checking out lists them as no longer valid, in a dialog whose one
        // 确定 (its rows hold just the goods' names) goes on to the cashier
        post("web/goods-srv/v1/Goods/Delete", """{"goodsId":${water.first}}""")
        tap(cart.requireView().findViewById<View>(com.kotlin.purchaseorder.R.id.settleAccounts))
        Wait.until("the invalid goods dialog") { (ShadowDialog.getLatestDialog() as? com.kotlin.purchaseorder.weiget.InvalidGoodsDialog)?.isShowing == true }
        val dialog = ShadowDialog.getLatestDialog()
        fun views(v: View): List<View> = listOf(v) + ((v as? ViewGroup)?.let { g -> (0 until g.childCount).flatMap { views(g.getChildAt(it)) } } ?: emptyList())
        assertEquals("1. 矿泉水", dialog.findViewById<TextView>(com.kotlin.purchaseorder.R.id.tvGoodsName).text.toString())
        // the goods have no specs: the server names their one sku by no spec, so no spec line (no "null") shows under the name
        assertEquals(false, dialog.findViewById<TextView>(com.kotlin.purchaseorder.R.id.tvSkuName).isShown)
        val confirm = views(dialog.window!!.decorView).filter { it is Button && it.text == "确定" && it.isShown }.single()
        tap(confirm)
        Wait.until("the dialog closed") { !dialog.isShowing }
        assertEquals(CartCashierActivity::class.java.name, shadowOf(host).nextStartedActivity.component!!.className)
    }

    /** A purchase order of [number] bags (or [unitId]s) at [price] submitted by another device, [paid] of it paid, not stocked in. */
    private fun order(goods: Pair<Long, Long>, price: String, number: Int, paid: String, unitId: Long? = null): Long {
        intoCart(goods, price, number, unitId)
        val ledger = post("web/order-srv/v2/PurchaseCart/Checkout", "{}").getAsJsonArray("ledgers")[0].asJsonObject["ledgerId"].asLong
        return post("web/order-srv/v1/PurchaseOrder/Submit", """{"stockOut":false,"receive":{"amount":$paid,"ledgerId":$ledger}}""")["orderId"].asLong
    }

    private var ordersHost: Host? = null
    private var ordersHome: PurchaseHomeFragment? = null
    private var ordersList: OrderListFragment? = null

    /** The purchase orders tab of the home, and the detail of the order it lists first. */
    private fun detailFromOrdersTab(orderId: Long): OrderDetailActivity {
        val (host, home) = home(0)
        ordersHost = host
        ordersHome = home
        tapTab(home, "采购单")
        var list: OrderListFragment? = null
        Wait.until("the purchase order list") {
            list = home.childFragmentManager.fragments.flatMap { f -> f.childFragmentManager.fragments.flatMap { listOf(it) + it.childFragmentManager.fragments } }
                .filterIsInstance<OrderListFragment>().firstOrNull()
            list?.orderAdapter?.data?.size == 1
        }
        assertEquals(orderId, list!!.orderAdapter!!.data[0]?.orderId)
        ordersList = list
        val detailIntent = next(host, "the order detail") { list!!.orderAdapter!!.onItemClickListener!!.onItemClick(list!!.orderAdapter!!, list!!.requireView(), 0) }
        return standIn.open(OrderDetailActivity::class.java, detailIntent)
    }

    @Test
    fun anOrderFromTheListIsStockedInFromItsDetail() {
        val goods = goods("酱油")
        val orderId = order(goods, "6", 5, "30")
        val detail = detailFromOrdersTab(orderId)
        val stockIn = detail.findViewById<TextView>(com.kotlin.purchaseorder.R.id.orderOperateThree)
        Wait.until("the stock-in button") { stockIn.text == "入库" && stockIn.visibility == View.VISIBLE }
        tap(stockIn)
        confirmDialog()
        Wait.until("the stocked goods") { stock(goods.first) == "5" }
        // paid and stocked: the order can be finished
        val confirm = detail.findViewById<TextView>(com.kotlin.purchaseorder.R.id.mConfirm)
        Wait.until("the finish button") { confirm.text == "完成采购单" }
        // the filter panel's stock tag narrows the list to an order not yet stocked in, from another device
        val unstocked = order(goods, "6", 1, "6")
        fun all(f: List<androidx.fragment.app.Fragment>): List<androidx.fragment.app.Fragment> = f + f.flatMap { all(it.childFragmentManager.fragments) }
        val tab = all(ordersHost!!.supportFragmentManager.fragments).filterIsInstance<com.kotlin.purchaseorder.ui.order.home.order.OrderTabFragment>().single()
        val list = all(listOf(tab)).filterIsInstance<OrderListFragment>().single()
        // back on the list, the order's row shows it stocked in: the 已入库 stamp, no 待入库
        detail.onBackPressed()
        testing.returnTo(ordersHost!!, detail.intent, detail)
        val orderRows = list.requireView().findViewById<RecyclerView>(com.kotlin.purchaseorder.R.id.mRecyclerView)
        Wait.until("the order's row stocked in") {
            val row = orderRows.findViewHolderForAdapterPosition(list.orderAdapter!!.data.indexOfFirst { it?.orderId == orderId })?.itemView
            row != null && row.findViewById<TextView>(com.kotlin.purchaseorder.R.id.orderStatus).text.isEmpty()
                && row.findViewById<TextView>(com.kotlin.purchaseorder.R.id.outstockStatus).compoundDrawables[1] != null
        }
        // the header's search button opens the search field; the first order's number typed there finds it alone,
        // and 取消 closes the search with both orders back
        val header = all(ordersHost!!.supportFragmentManager.fragments).filterIsInstance<com.kotlin.purchaseorder.ui.order.home.OrderHomeFragment>()
            .single().requireView().findViewById<ConfigTabLayoutMarketHeaderBar>(com.kotlin.purchaseorder.R.id.mHeaderBar)
        tap(header.rightIcon)
        val field = header.getSearchView()
        Wait.until("the search field") { field?.isShown == true }
        (onScreen(field!!) as EditText).setText(StandInSession.get("web/order-srv/v1/PurchaseOrder/Detail?orderId=$orderId").asJsonObject["orderNumber"].asString)
        field.onEditorAction(EditorInfo.IME_ACTION_SEARCH)
        Wait.until("the searched order") { list.orderAdapter?.data?.map { it?.orderId } == listOf(orderId) }
        tap(header.rightIcon)
        Wait.until("both orders again") { list.orderAdapter?.data?.size == 2 }
        tap(tab.requireView().findViewById<View>(com.kotlin.purchaseorder.R.id.right_filter_menu))
        var panel: View? = null
        Wait.until("the filter panel") { panel = tab.childFragmentManager.findFragmentByTag("OrderFilterRightDialog")?.view; panel != null }
        // a finger on its 业务员 row opens the staff to choose from; the back arrow returns to the filters
        standIn.tapOn(panel!!.findViewById(com.kotlin.purchaseorder.R.id.staffName))
        val staffList = panel!!.findViewById<View>(com.kotlin.purchaseorder.R.id.layout_filter_staff_list)
        Wait.until("the staff to choose from") { staffList.isShown }
        tap(panel!!.findViewById<View>(com.kotlin.purchaseorder.R.id.staffimgBack))
        Wait.until("the filters again") { !staffList.isShown }
        tap(panel!!.findViewById<View>(com.kotlin.purchaseorder.R.id.unstocked))
        tap(panel!!.findViewById<View>(com.kotlin.purchaseorder.R.id.btn_confirm))
        Wait.until("the orders not stocked in") { list.orderAdapter?.data?.map { it?.orderId } == listOf(unstocked) }
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    fun theSupplierIsPaidThenTheOrderCancelledFromItsDetail() {
        val supplier = post("web/ucenter-srv/v0/supplier/create", """{"companyName":"北方粮油","name":"赵六","status":"T"}""")["userId"].asLong
        post("web/order-srv/v1/PurchaseCart/SwitchClient", """{"businessId":$supplier}""")
        // the store keeps a second warehouse (the cart's 仓库 row shows)
        post("web/stock-srv/v0/warehouse/create", """{"name":"门店仓"}""")
        val orderId = order(goods("面粉"), "25", 4, "30")
        val detail = detailFromOrdersTab(orderId)
        // the order's row and its detail name the supplier and its contact (not the supplier twice)
        val row = ordersList!!.requireView().findViewById<RecyclerView>(com.kotlin.purchaseorder.R.id.mRecyclerView).findViewHolderForAdapterPosition(0)!!.itemView
        assertEquals("北方粮油-赵六", (onScreen(row.findViewById(com.kotlin.purchaseorder.R.id.company_message)) as TextView).text.toString())
        Wait.until("the detail's supplier and contact") { detail.findViewById<TextView>(com.kotlin.purchaseorder.R.id.buessinCompany).text.toString() == "北方粮油-赵六" }
        val pay = detail.findViewById<TextView>(com.kotlin.purchaseorder.R.id.mConfirm)
        Wait.until("the pay button") { pay.text == "付款" }
        // a touch on the header's right button opens the order's 付款记录 / 操作记录
        val records = next(detail, "the order's records") { standIn.tapOn(detail.findViewById<TextMarketHeaderBar>(com.kotlin.purchaseorder.R.id.mHeaderBar).rightIcon) }
        assertEquals(OrderOperateLogActivity::class.java.name, records.component!!.className)
        // one tap: the cashier starts when the supplier's balance answers (each tap before that would start one more)
        tap(pay)
        val cashierIntent = next(detail, "the order cashier") { }
        val cashier = standIn.open(OrderCashierActivity::class.java, cashierIntent)
        // the settlement account the payment goes from is in (tv_unit reads 账户 until the store's accounts come)
        Wait.until("the cashier's account") { cashier.ledgerAccount != null }
        // a zero paid is refused in the purchase's word: 请输入付款金额 (not the sales' 请输入收款金额)
        (onScreen(cashier.findViewById<TextView>(com.kotlin.purchaseorder.R.id.amount)) as TextView).text = "0"
        tap(cashier.findViewById<View>(com.kotlin.purchaseorder.R.id.mSaveBtn))
        Wait.until("the refusal 请输入付款金额") { ShadowToast.getTextOfLatestToast() == "请输入付款金额" }
        (onScreen(cashier.findViewById<TextView>(com.kotlin.purchaseorder.R.id.amount)) as TextView).text = "70"
        tap(cashier.findViewById<View>(com.kotlin.purchaseorder.R.id.mSaveBtn))
        Wait.until("the payment") { cashier.isFinishing }
        assertEquals(Activity.RESULT_OK, shadowOf(cashier).resultCode)
        assertEquals("paid", StandInSession.get("web/order-srv/v1/PurchaseOrder/Detail?orderId=$orderId").asJsonObject["payStatus"].asString)

        // then cancelled from the detail's 更多 (取消采购单), the reason typed through the cancel screen's 备注 row
        shadowOf(detail).receiveResult(cashierIntent, Activity.RESULT_OK, null)
        val more = detail.findViewById<TextView>(com.kotlin.purchaseorder.R.id.orderOperateOne)
        Wait.until("the 更多 button") { more.text.isEmpty() && more.hasOnClickListeners() }
        tap(more)
        var operations: RecyclerView? = null
        Wait.until("the operations") {
            operations = detail.supportFragmentManager.fragments.filterIsInstance<com.kotlin.ordercenter.ui.order.detail.OrderOperateDialogFragment>()
                .firstOrNull()?.view?.findViewById(com.kotlin.ordercenter.R.id.recyclerview)
            operations?.adapter != null
        }
        val titles = (operations!!.adapter as com.chad.library.adapter.base.BaseQuickAdapter<*, *>).data
            .map { (it as com.kotlin.goodscenter.data.protocol.GoodsOperateBean).title }
        onScreen(operations!!)
        Wait.until("取消采购单's row") { operations!!.findViewHolderForAdapterPosition(titles.indexOf("取消采购单")) != null }
        val cancelIntent = next(detail, "the cancel screen") { tap(operations!!.findViewHolderForAdapterPosition(titles.indexOf("取消采购单"))!!.itemView) }
        val cancel = standIn.open(CartOrderCancelActivity::class.java, cancelIntent)
        val remarkIntent = next(cancel, "the remark screen") { tap(cancel.findViewById(com.kotlin.purchaseorder.R.id.remark)) }
        val remark = standIn.open(BaseCartRemarkActivity::class.java, remarkIntent)
        (onScreen(remark.findViewById<EditText>(com.kotlin.purchaseorder.R.id.edit)) as EditText).setText("供应商缺货")
        tap(remark.findViewById<View>(com.kotlin.purchaseorder.R.id.mSaveBtn))
        Wait.until("the remark typed") { remark.isFinishing }
        shadowOf(cancel).receiveResult(remarkIntent, shadowOf(remark).resultCode, shadowOf(remark).resultIntent)
        Wait.until("the remark on the cancel screen") { cancel.findViewById<TextView>(com.kotlin.purchaseorder.R.id.remark).text.toString() == "供应商缺货" }
        val submit = cancel.findViewById<View>(com.kotlin.purchaseorder.R.id.mSubmitCancel)
        Wait.until("the cancel button") { submit.hasOnClickListeners() }
        tap(submit)
        Wait.until("the cancelled order") { cancel.isFinishing }
        assertEquals("canceled", StandInSession.get("web/order-srv/v1/PurchaseOrder/Detail?orderId=$orderId").asJsonObject["orderStatus"].asString)
        val logged = StandInSession.get("web/order-srv/v1/PurchaseOrder/OrderOperationLog?orderId=$orderId").asJsonObject.getAsJsonArray("logs")[0].asJsonObject
        assertEquals("作废订单", logged["doWhat"].asString)
        assertEquals("供应商缺货", logged.getAsJsonArray("details")[0].asJsonObject["content"].asString)
        // the refund is logged as 付款金额, the word the order's 操作记录 shows for a purchase
        assertEquals("付款金额", logged.getAsJsonArray("details")[1].asJsonObject["title"].asString)

        // the empty cart (its text sized as a phone draws it, native graphics), with the supplier and the 仓库 row on it:
        // a touch on 快速付款 opens the quick payment
        tapTab(ordersHome!!, "开单")
        val emptyCart = cartOf(ordersHome!!)!!
        onScreen(emptyCart.requireView().findViewById(com.kotlin.purchaseorder.R.id.stock_choose))
        val quick = next(ordersHost!!, "the quick payment") { standIn.tapOn(emptyCart.requireView().findViewById(com.kotlin.purchaseorder.R.id.QuickReceiptReturn)) }
        assertEquals(QuickReceiptReturnActivity::class.java.name, quick.component!!.className)
        // whose 供应商 row, touched, opens the supplier choice (not a field to type in)
        val quickPay = standIn.open(QuickReceiptReturnActivity::class.java, quick)
        val pick = next(quickPay, "the supplier choice") { standIn.tapOn(quickPay.findViewById(com.kotlin.purchaseorder.R.id.clientName)) }
        assertEquals(com.kotlin.suppliercenter.ui.client.select.SelectClientActivity::class.java.name, pick.component!!.className)

        // the home's 供应商 tab lists the supplier
        tapTab(ordersHome!!, "供应商")
        var suppliers: OfficialFragment? = null
        Wait.until("the supplier list") {
            suppliers = ordersHome!!.childFragmentManager.fragments.flatMap { it.childFragmentManager.fragments }.filterIsInstance<OfficialFragment>().firstOrNull()
            suppliers?.view?.findViewById<RecyclerView>(com.kotlin.suppliercenter.R.id.mRecyclerview)?.adapter != null
                && suppliers!!.adapter.data.map { it.companyName } == listOf("北方粮油")
        }
    }

    /** The supplier's balance, switched on before the amount is typed, pays what the amount leaves of the debt: 40 typed of 70 owed takes 30 from it, with no question of paying too much. */
    @Test
    fun theBalancePaysWhatTheTypedAmountLeaves() {
        val supplier = post("web/ucenter-srv/v0/supplier/create", """{"companyName":"北方粮油","name":"赵六","status":"T"}""")["userId"].asLong
        post("web/order-srv/v1/PurchaseCart/SwitchClient", """{"businessId":$supplier}""")
        // 50 paid to the supplier before any order: its balance
        post("web/finance-srv/v0/client/quickPayment", """{"receiptUserId":$supplier,"paymentAmount":5000}""")
        val orderId = order(goods("面粉"), "25", 4, "30")
        val detail = detailFromOrdersTab(orderId)
        val pay = detail.findViewById<TextView>(com.kotlin.purchaseorder.R.id.mConfirm)
        Wait.until("the pay button") { pay.text == "付款" }
        tap(pay)
        val cashier = standIn.open(OrderCashierActivity::class.java, next(detail, "the order cashier") { })
        Wait.until("the cashier's account") { cashier.ledgerAccount != null }
        val amount = onScreen(cashier.findViewById<TextView>(com.kotlin.purchaseorder.R.id.amount)) as TextView
        amount.text = ""
        val useBalance = cashier.findViewById<androidx.appcompat.widget.SwitchCompat>(com.kotlin.purchaseorder.R.id.switchUseBalance)
        Wait.until("the balance switch") { useBalance.isShown && useBalance.isEnabled }
        standIn.tapOn(useBalance)
        Wait.until("the balance switched on") { useBalance.isChecked }
        amount.text = "40"
        tap(cashier.findViewById<View>(com.kotlin.purchaseorder.R.id.mSaveBtn))
        Wait.until("the payment or a question") { cashier.isFinishing || (ShadowDialog.getLatestDialog() as? com.kotlin.base.widgets.InputTipDialog)?.isShowing == true }
        assertEquals(true, cashier.isFinishing)
        val paid = StandInSession.get("web/order-srv/v1/PurchaseOrder/OrderOperationLog?orderId=$orderId").asJsonObject.getAsJsonArray("logs")[0].asJsonObject
        assertEquals("70.00", paid.getAsJsonArray("details")[0].asJsonObject["content"].asString)
    }
}
