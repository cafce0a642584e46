package com.kotlin.ordercenter

import android.app.Activity
import android.content.Intent
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.RecyclerView
import com.google.gson.JsonObject
import com.kotlin.base.common.BaseApplication
import com.kotlin.base.common.BaseConstant
import com.kotlin.base.data.protocol.order.OrderType
import com.kotlin.base.manager.AmountLimitManager
import com.kotlin.base.manager.InventorySettingManager
import com.kotlin.base.manager.StockManager
import com.kotlin.base.utils.SettingManager
import com.kotlin.base.widgets.DragButton
import com.kotlin.base.widgets.toolbar.SearchFilterSubHeaderBar
import com.kotlin.business.ui.HwScanQRCodeActivity
import com.kotlin.clientcenter.StandInSession
import com.kotlin.clientcenter.StandInSession.await
import com.kotlin.clientcenter.ui.client.select.SelectClientActivity
import com.kotlin.elritor.data.protocol.client.Client
import com.kotlin.goodscenter.ui.detail.activity.GoodsDetailActivity
import com.kotlin.goodscenter.ui.search.activity.GoodsCategoryActivity
import com.kotlin.goodscenter.ui.search.fragment.GoodsCategoryListFragment
import com.kotlin.ordercenter.adapter.DraftListAdapter
import com.kotlin.ordercenter.ui.cart.addcart.AddCartNewFragment
import com.kotlin.ordercenter.ui.cart.draft.AssignDraftActivity
import com.kotlin.ordercenter.ui.cart.draft.DraftListActivity
import com.kotlin.ordercenter.ui.cart.record.OrderRecordActivity
import com.kotlin.ordercenter.ui.cart.record.OrderRecordFragment
import com.kotlin.ordercenter.ui.cart.replenishment.QuickReplenishmentActivity
import com.kotlin.ordercenter.ui.cart.replenishment.RecentGoodsListFragment
import com.kotlin.ordercenter.ui.cart.home.CartListFragment
import com.kotlin.ordercenter.ui.cart.home.ChoosePriceTypeActivity
import com.kotlin.ordercenter.ui.cart.modify.BatchModifyPriceActivity
import com.kotlin.ordercenter.ui.order.cashier.ChooseStockActivity
import com.kotlin.ordercenter.ui.order.cashier.CartCashierActivity
import com.kotlin.ordercenter.ui.order.cashier.PayStatusActivity
import com.kotlin.salescenter.home.SalesHomeFragment
import com.zenvidex.xstore.launch.ShadowLogisticsCenter
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import testing.StandInRule
import testing.addFromCategory
import testing.addOnTab
import testing.inShownPopup
import testing.next
import testing.orderTabFromCategory
import testing.onScreen
import testing.pickStockFilter
import testing.tap
import testing.withText
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import testing.Wait

/**
 * The sales cart from the sales home (SalesHomeFragment) and the screens its cart tab opens, through
 * their presenters and OrderComponent, against the stand-in server.
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = BaseApplication::class, shadows = [ShadowLogisticsCenter::class],
        instrumentedPackages = ["com.alibaba.android.arouter.core"])
class SalesCartScreensTest {

    class Host : AppCompatActivity() {
        override fun onCreate(savedInstanceState: android.os.Bundle?) {
            setTheme(com.kotlin.salescenter.R.style.AppTheme)
            super.onCreate(savedInstanceState)
        }
    }

    @get:Rule val standIn = StandInRule(OrderType.sales.key)

    /** What the loading screen preloads: settings, warehouses, stock display, amount limits. */
    @Before
    fun preload() {
        SettingManager.requestSettingsWithRetry().await()
        StockManager.loadStockList().await()
        InventorySettingManager.loadSetting().await()
        AmountLimitManager.loadConfig().await()
    }

    private fun post(path: String, json: String): JsonObject = StandInSession.post(path, json).asJsonObject

    /** Goods of one unit 瓶 (with [barcode], if any, and the price of the store's retail price type, if any) and one sku, 20 in stock: its id and sku id. */
    private fun goods(name: String, barcode: String = "", retailPrice: String? = null): Pair<Long, Long> {
        val retail = retailPrice?.let { StandInSession.get("web/goods-srv/v1/Config/GetPriceTypeList").asJsonObject.getAsJsonArray("prices")[0].asJsonObject["priceTypeId"] }
        val prices = retail?.let { """"priceLists":[{"unitRef":"$.units[0]","prices":[{"priceTypeId":$it,"price":"$retailPrice"}]}],""" } ?: ""
        val g = post("web/goods-srv/v1/Goods/Create", """{"goodsName":"$name","units":[{"unitName":"瓶","conversionNumber":1}],$prices
            "barcodeLists":[{"unitRef":"$.units[0]","barcodes":[{"barcode":"$barcode"}]}],"skus":[{"inventory":{"values":[{"unitRef":"$.units[0]","amount":"20"}]}}]}""")
        return g["goodsId"].asLong to g.getAsJsonArray("skus")[0].asJsonObject["skuId"].asLong
    }

    /** What another device of the store puts into the sales cart. */
    private fun intoCart(goods: Pair<Long, Long>, price: String, number: Int) =
        post("web/order-srv/v3/Cart/SaveGoods", """{"goodsId":${goods.first},"price":"$price","orderType":"sales",
            "numbers":[{"number":$number,"skuId":${goods.second}}]}""")

    private fun stock(goodsId: Long): String = post("web/search-srv/v1/search/GetGoods", """{"goodsId":$goodsId}""")["stock"].asString

    /** The goods' stock in the warehouse [name], as the server counts it. */
    private fun stockIn(goodsId: Long, name: String): JsonObject = post("web/search-srv/v1/search/GetGoods", """{"goodsId":$goodsId}""")
        .getAsJsonArray("goodsInventoryInfoList").map { it.asJsonObject }.single { it["name"].asString == name }

    /** The sales home in its host, and its cart tab once the cart has loaded [rows] goods. */
    private fun home(rows: Int): Triple<Host, SalesHomeFragment, CartListFragment> {
        val host = standIn.open(Host::class.java)
        val home = SalesHomeFragment()
        host.supportFragmentManager.beginTransaction().add(android.R.id.content, home).commitNow()
        var cart: CartListFragment? = null
        Wait.until("the cart with $rows goods") {
            cart = home.childFragmentManager.fragments.filterIsInstance<CartListFragment>().firstOrNull()
            cart?.let { it.view != null && it.mItemList.orEmpty().size == rows && (rows > 0 || it.clientInfo.cart_client_id != null) } == true
        }
        return Triple(host, home, cart!!)
    }

    @Test
    fun goodsAddedOnTheirDetailCheckOutIntoTheClientsSalesOrder() {
        // the goods at 5 by the store's retail price (a new client's price type)
        val cola = goods("可乐", "6901234567892", "5")
        val shop = post("web/ucenter-srv/v0/client/create", """{"companyName":"张记超市","name":"张三","status":"T"}""")["clientId"].asLong
        // the store keeps a second warehouse, 河西冷库, with 8 bottles; 销售单设置 has 开单出库 on
        val cold = post("web/stock-srv/v0/warehouse/create", """{"name":"河西冷库"}""")["warehouseId"].asLong
        post("web/stock-srv/v0/inventory/adjustment", """{"goodsId":${cola.first},"skuId":${cola.second},"warehouseId":$cold,"num":"8"}""")
        // 杏仁露 at 4 a bottle (零售价), counted in 箱 of 12 bottles too; 河西冷库 keeps 24 bottles
        val retail = StandInSession.get("web/goods-srv/v1/Config/GetPriceTypeList").asJsonObject.getAsJsonArray("prices")[0].asJsonObject["priceTypeId"]
        val almond = post("web/goods-srv/v1/Goods/Create", """{"goodsName":"杏仁露","units":[{"unitName":"瓶","conversionNumber":1},{"unitName":"箱","conversionNumber":12}],
            "priceLists":[{"unitRef":"$.units[0]","prices":[{"priceTypeId":$retail,"price":"4"}]}],"skus":[{}]}""")
        post("web/stock-srv/v0/inventory/adjustment", """{"goodsId":${almond["goodsId"]},"skuId":${almond.getAsJsonArray("skus")[0].asJsonObject["skuId"]},"warehouseId":$cold,"num":"24"}""")
        StandInSession.post("web/config-srv/v0/company/system", """{"key":"saleSetting","value":"{\"orderOutStepLibrary\":\"T\"}"}""")
        val (host, _, cart) = home(0)
        // a finger on the cart's floating scan button, on the screen, opens the scanner; leaving it keeps the cart
        val floating = cart.requireView().findViewById<ViewGroup>(R.id.mDispatchTouchRelativeLayout)
        val floatingScan = next(host, "the scanner from the floating button") { standIn.tapOn((0 until floating.childCount).map(floating::getChildAt).filterIsInstance<DragButton>().single()) }
        assertEquals(HwScanQRCodeActivity::class.java.name, floatingScan.component!!.className)
        shadowOf(host).receiveResult(floatingScan, Activity.RESULT_CANCELED, null)

        // a touch on the cart's 仓库 row opens the warehouses; 河西冷库, touched there, shows on the row
        val stockRow = cart.requireView().findViewById<com.kotlin.base.widgets.itemview.CommonTextItemView>(R.id.stock_choose)
        val cartStocks = standIn.open(ChooseStockActivity::class.java, next(host, "the cart's warehouses") { standIn.tapOn(stockRow) })
        val cartStockRows = onScreen(cartStocks.findViewById<RecyclerView>(R.id.rv_stocklist)) as RecyclerView
        Wait.until("the store's two warehouses") { cartStockRows.findViewHolderForAdapterPosition(1) != null }
        standIn.tapOn(cartStockRows.findViewHolderForAdapterPosition(cartStocks.stockAdapter.data.indexOfFirst { it.name == "河西冷库" })!!.itemView)
        Wait.until("河西冷库 on the cart's row") { cartStocks.isFinishing && stockRow.getRightValueText() == "河西冷库" }

        // the client picker's choice becomes the cart's client
        val pick = next(host, "the client picker") { tap(cart.requireView().findViewById<View>(R.id.switchClientButton2)) }
        shadowOf(host).receiveResult(pick, Activity.RESULT_OK, Intent().putExtra("Client", Client(clientId = shop)))
        Wait.until("the cart's client") { cart.clientInfo.cart_client_id == shop.toString() }

        // 选择商品 opens the goods by category (with the client's 最近订购), which shows the store's goods
        val select = cart.requireView().findViewById<View>(R.id.layoutSelectGoods)
        val choose = next(host, "the goods to choose from") { tap(select) }
        // it shows the stock of the cart's warehouse, 河西冷库
        val category = standIn.open(GoodsCategoryActivity::class.java, choose)
        val chooserStock = category.findViewById<TextView>(R.id.tv_cangku)
        Wait.until("the chooser's warehouse") { chooserStock.text.toString() == "河西冷库" }
        onScreen(chooserStock)
        // the goods' row reads their price of the cart's price type and their unit, 5/瓶
        val chooserRows = { category.supportFragmentManager.fragments.filterIsInstance<GoodsCategoryListFragment>().firstOrNull()?.view?.findViewById<RecyclerView>(R.id.mRecyclerView) }
        var row: View? = null
        Wait.until("the goods' price and unit on their row") {
            row = chooserRows()?.let { rv -> (0 until rv.childCount).map(rv::getChildAt).firstOrNull { withText(it, "可乐") != null } }
            row?.findViewById<TextView>(R.id.unit)?.text?.toString() == "5/瓶"
        }
        onScreen(row!!.findViewById(R.id.unit))
        // the chooser's stock filter: 无货商品 leaves out 可乐 (8 in 河西冷库), 全部商品 lists it again
        for ((choice, listed) in listOf(2 to false, 0 to true)) {
            standIn.pickStockFilter(category.findViewById(R.id.fl_all_good), choice)
            Wait.until("可乐 listed: $listed") { category.supportFragmentManager.fragments.filterIsInstance<GoodsCategoryListFragment>()
                .firstOrNull()?.goodsCategoryAdapter?.data?.any { it.goodsName == "可乐" } == listed }
        }
        // the row opens the goods' detail on its goods tab; its add-cart tab shows, untyped, the goods' price of the
        // cart's price type (零售价 5), 合计 for one bottle and 河西冷库's stock; it puts 2 bottles at 3 into the cart;
        // back in the cart, which shows the goods
        standIn.addFromCategory(category, "可乐", "2", "3") { add ->
            val page = add.requireView()
            val price = page.findViewById<TextView>(R.id.new_price_edit)
            val total = page.findViewById<TextView>(R.id.singleGoodsAmount)
            Wait.until("the goods' price and 合计") { price.text.toString().toDoubleOrNull() == 5.0 && total.text.toString().toDoubleOrNull() == 5.0 }
            onScreen(price)
            onScreen(total)
            assertEquals("零售价", (onScreen(page.findViewById(R.id.select_unit)) as TextView).text.toString())
            assertEquals("河西冷库", (onScreen(page.findViewById(R.id.store_select)) as TextView).text.toString())
            assertEquals(stockIn(cola.first, "河西冷库")["unitNums"].asString, (onScreen(page.findViewById(R.id.inventory)) as TextView).text.toString())
            // beside 数量, the unit it counts in: 瓶 (the client never bought the goods, so no last price)
            assertEquals("瓶", (onScreen(page.findViewById(R.id.price_unit)) as TextView).text.toString())
        }
        Wait.until("the cart with the goods from the list") { cart.mItemList?.singleOrNull()?.buyInfo?.number?.toDoubleOrNull() == 2.0 }

        // the header's scan icon: the scanned barcode finds the goods and opens their detail
        val scan = next(host, "the scanner") { tap(cart.requireView().findViewById<SearchFilterSubHeaderBar>(R.id.mSearchFilterHeaderBar).rightIcon) }
        assertEquals(HwScanQRCodeActivity::class.java.name, scan.component!!.className)
        shadowOf(host).receiveResult(scan, Activity.RESULT_OK, Intent().putExtra("ScanQRCode", "6901234567892"))
        val detailIntent = next(host, "the scanned goods' detail") { }
        assertEquals(GoodsDetailActivity::class.java.name, detailIntent.component!!.className)

        // the goods' add-cart tab makes them 4 bottles at 3 in the cart, which reloads when the detail returns
        val detail = standIn.open(GoodsDetailActivity::class.java, detailIntent)
        addOnTab(detail, "可乐", "4", "3")
        shadowOf(host).receiveResult(detailIntent, Activity.RESULT_OK, null)
        // the scanner opens again for the next goods; leaving it keeps the cart
        val again = next(host, "the scanner again") { }
        assertEquals(HwScanQRCodeActivity::class.java.name, again.component!!.className)
        shadowOf(host).receiveResult(again, Activity.RESULT_CANCELED, null)
        Wait.until("the cart with the 4 bottles") { cart.mItemList?.singleOrNull()?.buyInfo?.number?.toDoubleOrNull() == 4.0 }

        // the header's category icon opens the goods again: 杏仁露's page counts in 箱 once 箱=12瓶 is picked in the units
        // beside 数量; 1 箱 at 4 a bottle is 合计 48, and goes into the cart
        val categoryIcon = cart.requireView().findViewById<SearchFilterSubHeaderBar>(R.id.mSearchFilterHeaderBar).leftIcon!!
        standIn.addFromCategory(standIn.open(GoodsCategoryActivity::class.java, next(host, "the goods to choose from again") { tap(categoryIcon) }), "杏仁露", "1", "4") { add ->
            caseBesideNumber(add, 4.0, 48.0)
        }
        Wait.until("the cart with the case") { cart.mItemList?.size == 2 }

        // check out: the cashier shows the client and the amount; 10 of 60 is paid and the goods leave stock
        // one tap: the cashier starts when the checkout answers (each tap before that would start one more)
        tap(cart.requireView().findViewById<View>(R.id.settleAccounts))
        val cashierIntent = next(host, "the cashier") { }
        val cashier = standIn.open(CartCashierActivity::class.java, cashierIntent)
        Wait.until("the cashier's order amount") { cashier.findViewById<TextView>(R.id.tvOrderAmount).text.toString().contains("60") }
        assertTrue(cashier.findViewById<TextView>(R.id.tv_client).text.contains("张记超市"))
        // its warehouse is the cart's, 河西冷库, marked in the warehouses its row opens
        val warehouse = cashier.findViewById<TextView>(R.id.tvWarehouse)
        assertEquals("河西冷库", (onScreen(warehouse) as TextView).text.toString())
        val stocks = standIn.open(ChooseStockActivity::class.java, next(cashier, "the warehouses") { tap(warehouse) })
        val stockRows = onScreen(stocks.findViewById<RecyclerView>(R.id.rv_stocklist)) as RecyclerView
        Wait.until("the store's two warehouses") { stockRows.findViewHolderForAdapterPosition(1) != null }
        val marked = stocks.stockAdapter.data.indexOfFirst { it.name == "河西冷库" }
        assertEquals(marked, stocks.stockAdapter.checkedPosition)
        tap(stockRows.findViewHolderForAdapterPosition(marked)!!.itemView)
        Wait.until("the warehouse kept") { stocks.isFinishing && warehouse.text.toString() == "河西冷库" }
        val remark = next(cashier, "the remark") { tap(cashier.findViewById<View>(R.id.remark)) }
        shadowOf(cashier).receiveResult(remark, Activity.RESULT_OK, Intent().putExtra("CONTENT", "下午送"))
        (onScreen(cashier.findViewById<TextView>(R.id.amount)) as TextView).text = "10"
        // 开单出库 shows on, as 销售单设置 has it
        assertTrue((onScreen(cashier.findViewById(R.id.switchStockOut)) as com.suke.widget.SwitchButton).isChecked)
        tap(cashier.findViewById<View>(R.id.mSaveBtn))
        Wait.until("the saved order") { cashier.isFinishing }
        val order = post("web/order-srv/v1/Order/AggregationList", "{}").getAsJsonArray("list").single().asJsonObject
        assertEquals("60.00", order["orderAmount"].asString)
        assertEquals("owe", order["payStatus"].asString)
        assertEquals(shop, order.getAsJsonObject("business")["businessId"].asLong)
        assertEquals("下午送", order["remark"].asString)
        // the 4 bottles left 河西冷库
        assertEquals(4.0, stockIn(cola.first, "河西冷库")["sumStock"].asDouble, 0.0)
        assertEquals("24", stock(cola.first))
        // the case, 12 bottles, left 河西冷库
        assertEquals(12.0, stockIn(almond["goodsId"].asLong, "河西冷库")["sumStock"].asDouble, 0.0)

        // the payment status page follows; the cart the order came from is emptied
        val status = shadowOf(cashier).nextStartedActivity
        assertEquals(PayStatusActivity::class.java.name, status.component!!.className)
        shadowOf(host).receiveResult(cashierIntent, Activity.RESULT_OK, null)
        val paid = standIn.open(PayStatusActivity::class.java, status)
        // its captions name the amounts, and the order's status shows above the buttons
        assertEquals("应收金额 60 实收金额 10 订单提交成功", listOf(R.id.shouldPayV, R.id.sAmountV, R.id.realPayV, R.id.rAmountV, R.id.statusV)
            .joinToString(" ") { (onScreen(paid.findViewById(it)) as TextView).text })
        // under 扫码或点击查看订单, the QR code of the order's page
        val qr = paid.findViewById<android.widget.ImageView>(R.id.qrV)
        Wait.until("the order's QR code") { (qr.drawable as? android.graphics.drawable.BitmapDrawable)?.bitmap != null }
        onScreen(qr)
        Wait.until("the emptied cart") { cart.mItemList.isNullOrEmpty() }
        Wait.until("the cart's zero counts") { listOf(R.id.goodsKind, R.id.totalGoodsNumber).all { cart.requireView().findViewById<TextView>(it).text.toString() == "0" } }

        // the header's client opens the switch-client popup; the client its 切换客户 picker answers becomes the cart's
        val other = post("web/ucenter-srv/v0/client/create", """{"companyName":"李记便利","name":"李四","status":"T"}""")["clientId"].asLong
        tap(cart.requireView().findViewById<com.kotlin.base.widgets.toolbar.SelectLayoutMarketHeaderBar>(R.id.mTabHeaderBar).selectText!!)
        val popup = cart.switchClientPopup!!
        Wait.until("the switch-client popup") { popup.isShowing() }
        val popupPick = next(host, "the popup's client picker") { standIn.tapOn(popup.switchClientButton!!) }
        assertEquals(SelectClientActivity::class.java.name, popupPick.component!!.className)
        shadowOf(host).receiveResult(popupPick, Activity.RESULT_OK, Intent().putExtra("Client", Client(clientId = other)))
        Wait.until("the popup's client on the cart") { cart.clientInfo.cart_client_id == other.toString() && !popup.isShowing() }
        assertEquals(other, StandInSession.get("web/order-srv/v1/Cart/Info?orderType=sales").asJsonObject.getAsJsonObject("info")["clientId"].asLong)
    }

    /** On the add-cart page [add] 合计 for one bottle is [bottle]; 箱 picked in the units beside 数量 makes it [case] (with the 单价 [casePrice], when given). */
    private fun caseBesideNumber(add: AddCartNewFragment, bottle: Double, case: Double, casePrice: Double? = null) {
        val page = add.requireView()
        val unit = page.findViewById<TextView>(R.id.price_unit)
        val total = page.findViewById<TextView>(R.id.singleGoodsAmount)
        Wait.until("合计 for one bottle") { total.text.toString().toDoubleOrNull() == bottle }
        standIn.tapOn(unit)
        standIn.tapOn(inShownPopup("the units beside 数量", R.id.middle_unit))
        Wait.until("箱 beside 数量 and 合计 $case for one case") { unit.text.toString() == "箱" && total.text.toString().toDoubleOrNull() == case &&
            (casePrice == null || page.findViewById<TextView>(R.id.new_price_edit).text.toString().toDoubleOrNull() == casePrice) }
        onScreen(total)
    }

    @Test
    fun aUnitPickedBesideTheNumberTakesTheGoodsOwnPriceForIt() {
        // 酸梅汤 at 团购价 has 5 a 瓶 and its own 55 a 箱 of 12; the cart is on 团购价
        val group = post("web/goods-srv/v1/Config/SavePriceType", """{"priceName":"团购价"}""")["priceTypeId"].asString
        post("web/goods-srv/v1/Goods/Create", """{"goodsName":"酸梅汤","units":[{"unitName":"瓶","conversionNumber":1},{"unitName":"箱","conversionNumber":12}],
            "priceLists":[{"unitRef":"$.units[0]","prices":[{"priceTypeId":$group,"price":"5"}]},{"unitRef":"$.units[1]","prices":[{"priceTypeId":$group,"price":"55"}]}],"skus":[{}]}""")
        post("web/order-srv/v1/Cart/SwitchPrice", """{"priceTypeId":$group}""")
        val (host, _, cart) = home(0)
        Wait.until("the cart's price type") { BaseConstant.tagName == group }
        // 箱 picked in the units beside 数量 takes 酸梅汤's own 箱 price (not 12 × 5): 55 a 箱, 合计 55, and the case goes into the cart at 55
        val category = standIn.open(GoodsCategoryActivity::class.java, next(host, "the goods to choose from") { tap(cart.requireView().findViewById(R.id.layoutSelectGoods)) })
        standIn.addFromCategory(category, "酸梅汤", "1", "55") { add -> caseBesideNumber(add, 5.0, 55.0, 55.0) }
        Wait.until("the case at 55 in the cart") {
            cart.mItemList?.singleOrNull()?.buyInfo?.let { it.price?.toDoubleOrNull() == 55.0 && it.unit?.unitName == "箱" } == true
        }
    }

    @Test
    fun goodsWithSpecsTotalTheCountsTypedForTheirSpecs() {
        // 花生米 at 8.6 a 袋 (零售价, the cart's price type), in two 口味: 原味 and 五香
        val taste = post("web/goods-srv/v1/Attr/Save", """{"attrName":"口味","options":[{"value":"原味"},{"value":"五香"}]}""")
        val skus = taste["options"].asJsonArray.joinToString(",") { """{"combines":[{"attrId":${taste["attrId"]},"optionId":${it.asJsonObject["optionId"]}}]}""" }
        val retail = StandInSession.get("web/goods-srv/v1/Config/GetPriceTypeList").asJsonObject.getAsJsonArray("prices")[0].asJsonObject["priceTypeId"]
        post("web/goods-srv/v1/Goods/Create", """{"goodsName":"花生米","units":[{"unitName":"袋","conversionNumber":1}],"attrs":[$taste],
            "priceLists":[{"unitRef":"$.units[0]","prices":[{"priceTypeId":$retail,"price":"8.6"}]}],"skus":[$skus]}""")
        post("web/order-srv/v1/Cart/SwitchPrice", """{"priceTypeId":$retail}""")
        // the store keeps prices to two decimals
        StandInSession.post("web/config-srv/v0/company/system", """{"key":"priceDecimalSetting","value":"{\"decimal\":\"two\"}"}""")
        AmountLimitManager.loadConfig().await()
        val (host, _, cart) = home(0)
        val category = standIn.open(GoodsCategoryActivity::class.java, next(host, "the goods to choose from") { tap(cart.requireView().findViewById(R.id.layoutSelectGoods)) })
        val (detail) = standIn.orderTabFromCategory(category, "花生米")
        // its add-cart tab lists the specs; 合计 is 0 with nothing counted, and 2 × 原味 make it 17.2
        val page = detail.supportFragmentManager.fragments.filterIsInstance<AddCartNewFragment>().single().requireView()
        val specs = page.findViewById<RecyclerView>(R.id.sku_layout3)
        val total = page.findViewById<TextView>(R.id.goodsAmount)
        var plain: View? = null
        Wait.until("the specs and 合计 0") {
            plain = (0 until specs.childCount).map(specs::getChildAt).firstOrNull { withText(it, "原味") != null }
            plain != null && total.text.toString().toDoubleOrNull() == 0.0
        }
        (onScreen(plain!!.findViewById(R.id.number_edit)) as TextView).text = "2"
        Wait.until("合计 17.2 for 2 × 原味") { total.text.toString().toDoubleOrNull() == 17.2 }
        onScreen(total)
    }

    @Test
    fun theCartIsParkedAsADraftAndLoadedBack() {
        intoCart(goods("矿泉水"), "2.5", 3)
        // the cart is on the store's 批发价, its client the walk-in one (who has no price type of its own)
        val wholesale = post("web/goods-srv/v1/Config/SavePriceType", """{"priceName":"批发价"}""")["priceTypeId"].asString
        post("web/order-srv/v1/Cart/SwitchPrice", """{"priceTypeId":$wholesale}""")
        val (host, _, cart) = home(1)
        Wait.until("the cart's price type") { BaseConstant.tagName == wholesale }
        // the price type an add-cart page takes (tagName) stays 批发价 as each cart answer reaches the header
        val header = cart.requireView().findViewById<com.kotlin.base.widgets.toolbar.SelectLayoutMarketHeaderBar>(R.id.mTabHeaderBar).selectText!!
        val taken = mutableListOf<String?>()
        header.addTextChangedListener(object : android.text.TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
            override fun afterTextChanged(s: android.text.Editable?) { taken.add(BaseConstant.tagName) }
        })

        // park (once the cart's rights have set up the button): the cart empties
        val park = cart.requireView().findViewById<View>(R.id.saveDraftOrder)
        Wait.until("the park button") { park.hasOnClickListeners() }
        tap(park)
        Wait.until("the emptied cart") { cart.mItemList.isNullOrEmpty() }

        // the draft list shows the parked cart; its row's 提取 loads it back into the cart
        val draftsIntent = next(host, "the drafts") { tap(cart.requireView().findViewById<View>(R.id.layoutLoadFromDraft)) }
        val drafts = standIn.open(DraftListActivity::class.java, draftsIntent)
        val draftRows = drafts.findViewById<com.yanzhenjie.recyclerview.SwipeRecyclerView>(R.id.mRecyclerView)
        val adapter = draftRows.originAdapter as DraftListAdapter
        Wait.until("the parked draft") { adapter.data.size == 1 }
        assertEquals("7.50", adapter.data[0]?.goodsAmount)
        onScreen(draftRows)
        Wait.until("the draft's row") { draftRows.findViewHolderForAdapterPosition(0) != null }
        tap(draftRows.findViewHolderForAdapterPosition(0)!!.itemView.findViewById(R.id.loadFromDraftButton))
        Wait.until("the draft loaded") { drafts.isFinishing }
        Wait.until("the cart with the draft's goods") { cart.mItemList?.size == 1 }
        assertTrue(taken.isNotEmpty())
        assertEquals(listOf(wholesale), taken.distinct())
    }

    @Test
    fun aParkedDraftGoesToTheStaffMemberPickedForIt() {
        intoCart(goods("矿泉水"), "2.5", 3)
        val draftId = post("web/order-srv/v1/Cart/SaveAsDraft", "{}")["draftId"].asLong
        // the store's second staff member, 王五
        val role = StandInSession.get("web/ucenter-srv/v0/staff/roles").asJsonArray.map { it.asJsonObject }.first { it["isBoss"].asString == "F" }["roleId"]
        post("web/ucenter-srv/v0/staff/create", """{"mobile":"13900000005","staffName":"王五","roleId":$role}""")
        val host = standIn.open(Host::class.java)
        // 转交: 王五, picked in the staff list and confirmed, gets the draft, which leaves the owner's drafts
        val assign = standIn.open(AssignDraftActivity::class.java, Intent(host, AssignDraftActivity::class.java).putExtra("draftId", draftId))
        val rows = assign.findViewById<RecyclerView>(R.id.rv)
        var row: View? = null
        Wait.until("王五's row") { row = (0 until rows.childCount).map(rows::getChildAt).firstOrNull { withText(it, "王五") != null }; row != null }
        standIn.tapOn(row!!)
        tap(assign.findViewById<View>(R.id.btnCommit))
        Wait.until("the confirmation") { org.robolectric.shadows.ShadowDialog.getLatestDialog()?.isShowing == true }
        tap(org.robolectric.shadows.ShadowDialog.getLatestDialog().findViewById<View>(com.kotlin.base.R.id.confirm))
        Wait.until("the draft handed over") { assign.isFinishing }
        assertEquals(0, StandInSession.get("web/order-srv/v1/Cart/DraftList?orderType=sales").asJsonObject.getAsJsonArray("list").size())
    }

    @Test
    fun theBalanceAtTheCashierPaysWhatTheCashTypedAfterItLeaves() {
        // 张记超市 has 100 on its balance and 60 of goods in the cart
        val shop = post("web/ucenter-srv/v0/client/create", """{"companyName":"张记超市","name":"张三","status":"T"}""")["clientId"].asLong
        post("web/finance-srv/v0/client/quickReceipt", """{"paymentUserId":$shop,"receiptAmount":10000}""")
        post("web/order-srv/v1/Cart/SwitchClient", """{"businessId":$shop}""")
        intoCart(goods("可乐"), "6", 10)
        val (host, _, cart) = home(1)
        tap(cart.requireView().findViewById<View>(R.id.settleAccounts))
        val cashier = standIn.open(CartCashierActivity::class.java, next(host, "the cashier") { })
        Wait.until("the cashier's order amount") { cashier.findViewById<TextView>(R.id.tvOrderAmount).text.toString().contains("60") }
        // the balance switched on, then 10 typed in cash: the balance pays the other 50
        tap(cashier.findViewById<View>(R.id.switchUseBalance))
        (onScreen(cashier.findViewById<TextView>(R.id.amount)) as TextView).text = "10"
        tap(cashier.findViewById<View>(R.id.mSaveBtn))
        Wait.until("the saved order") { cashier.isFinishing }
        val order = post("web/order-srv/v1/Order/AggregationList", "{}").getAsJsonArray("list").single().asJsonObject
        assertEquals("paid", order["payStatus"].asString)
        assertEquals(50.0, StandInSession.get("web/ucenter-srv/v0/client/get/$shop").asJsonObject["balance"].asDouble, 0.0)
    }

    /** A sales order of [number] of [goods] at [price] for [clientId], submitted by another device. */
    private fun order(clientId: Long, goods: Pair<Long, Long>, price: String, number: Int) {
        post("web/order-srv/v1/Cart/SwitchClient", """{"businessId":$clientId}""")
        intoCart(goods, price, number)
        post("web/order-srv/v1/Order/Submit", "{}")
    }

    @Test
    fun goodsFromTheClientsOrderRecordGoIntoTheCart() {
        val shop = post("web/ucenter-srv/v0/client/create", """{"companyName":"张记超市","name":"张三","status":"T"}""")["clientId"].asLong
        // goods with the store's retail price, which the record offers
        val retail = StandInSession.get("web/goods-srv/v1/Config/GetPriceTypeList").asJsonObject.getAsJsonArray("prices")[0].asJsonObject["priceTypeId"]
        val g = post("web/goods-srv/v1/Goods/Create", """{"goodsName":"可乐","units":[{"unitName":"瓶","conversionNumber":1}],
            "priceLists":[{"unitRef":"$.units[0]","prices":[{"priceTypeId":$retail,"price":"3"}]}],"skus":[{}]}""")
        val cola = g["goodsId"].asLong to g.getAsJsonArray("skus")[0].asJsonObject["skuId"].asLong
        order(shop, cola, "3", 2)
        post("web/order-srv/v1/Cart/SwitchClient", """{"businessId":$shop}""")
        // the store keeps a second warehouse (the 仓库 row shows)
        post("web/stock-srv/v0/warehouse/create", """{"name":"门店仓"}""")
        val (host, _, cart) = home(0)
        Wait.until("the cart's client") { cart.clientInfo.cart_client_id == shop.toString() }
        // a finger on the cart's 价格类型 row opens the price types, on its 仓库 row the warehouses
        assertEquals(ChoosePriceTypeActivity::class.java.name, next(host, "the cart's price types") {
            standIn.tapOn(cart.requireView().findViewById(R.id.price_choose)) }.component!!.className)
        assertEquals(ChooseStockActivity::class.java.name, next(host, "the cart's warehouses") {
            standIn.tapOn(cart.requireView().findViewById(R.id.stock_choose)) }.component!!.className)
        // its 最近下单 shows when the client last ordered
        val ordered = post("web/order-srv/v1/Order/AggregationList", "{}").getAsJsonArray("list").single().asJsonObject["createdAt"].asString
        val lastOrder = cart.requireView().findViewById<TextView>(R.id.cart_client_last_order_time)
        Wait.until("the client's last order time") { lastOrder.text.toString() == ordered }
        onScreen(lastOrder)

        // the cart header's record icon opens what the client bought; a tap on plus puts one more into the cart
        val recordIntent = next(host, "the order record") {
            tap(cart.requireView().findViewById<com.kotlin.base.widgets.toolbar.SelectLayoutMarketHeaderBar>(R.id.mTabHeaderBar).rightIcon!!) }
        val record = standIn.open(OrderRecordActivity::class.java, recordIntent)
        val list = record.supportFragmentManager.fragments.filterIsInstance<OrderRecordFragment>().single()
        Wait.until("the bought goods") { list.adapter.data.size == 1 }
        assertEquals("可乐", list.adapter.data[0].goodsName)
        val recordRows = onScreen(list.requireView().findViewById<RecyclerView>(R.id.rv)) as RecyclerView
        Wait.until("the bought goods' row") { recordRows.findViewHolderForAdapterPosition(0) != null }
        tap(recordRows.findViewHolderForAdapterPosition(0)!!.itemView.findViewById(R.id.imgViewAdd))
        Wait.until("the cart with the goods") { cart.mItemList?.size == 1 }
        assertEquals("1", cart.mItemList!![0].buyInfo?.number)

        // the header's client opens the switch-client popup; a finger on its 价格类型 and 仓库 rows opens their choices
        val header = cart.requireView().findViewById<com.kotlin.base.widgets.toolbar.SelectLayoutMarketHeaderBar>(R.id.mTabHeaderBar)
        tap(header.selectText!!)
        val popup = cart.switchClientPopup!!
        Wait.until("the switch-client popup") { popup.isShowing() }
        assertEquals(ChoosePriceTypeActivity::class.java.name, next(host, "the popup's price types") {
            standIn.tapOn(popup.priceChooseItem!!) }.component!!.className)
        assertEquals(ChooseStockActivity::class.java.name, next(host, "the popup's warehouses") {
            standIn.tapOn(popup.stockChooseItem!!) }.component!!.className)
    }

    @Test
    fun recentGoodsAreAddedToTheCartFromQuickReplenishment() {
        val tea = goods("红茶")
        order(0, tea, "4", 1)
        order(0, tea, "4.2", 2)
        val (host, _, cart) = home(0)

        // quick replenishment for the cart's client lists the recent goods with their order count
        val replenish = standIn.open(QuickReplenishmentActivity::class.java, Intent(host, QuickReplenishmentActivity::class.java)
            .putExtra("BUSINESSID", cart.clientInfo.cart_client_id!!.toLong()))
        var list: RecentGoodsListFragment? = null
        Wait.until("the recent goods") {
            list = replenish.supportFragmentManager.fragments.filterIsInstance<RecentGoodsListFragment>().firstOrNull()
            list?.adapter?.data?.size == 1
        }
        assertEquals(2L, list!!.adapter!!.data[0].orderNumber)
        val row = onScreen(list!!.requireView().findViewById<androidx.recyclerview.widget.RecyclerView>(R.id.mRecyclerView)) as RecyclerView
        Wait.until("the row") { row.findViewHolderForAdapterPosition(0) != null }
        tap(row.findViewHolderForAdapterPosition(0)!!.itemView.findViewById<View>(com.kotlin.base.R.id.ic_plus))
        Wait.until("the goods in the cart") { list!!.adapter!!.data[0].buyInfo?.number == "1" }
        val inCart = StandInSession.get("web/order-srv/v1/Cart/Info?orderType=sales").asJsonObject.getAsJsonObject("goods").getAsJsonArray("list")
        assertEquals(tea.first, inCart.single().asJsonObject["goodsId"].asLong)
    }

    /** 批量改价 by a fixed price: a price of 0 can't be saved; 5 can. */
    @Test
    fun aFixedPriceOfZeroCannotBeSaved() {
        val modify = standIn.open(BatchModifyPriceActivity::class.java, Intent(BaseApplication.context, BatchModifyPriceActivity::class.java)
            .putStringArrayListExtra("cartItemIds", arrayListOf("1")))
        tap(modify.findViewById<View>(R.id.imgViewSelectFixedPrice))
        val price = onScreen(modify.findViewById(R.id.etFixedPrice)) as TextView
        val save = modify.findViewById<View>(R.id.btnSave)
        price.text = "0"
        assertFalse(save.isEnabled)
        price.text = "5"
        assertTrue(save.isEnabled)
    }
}
