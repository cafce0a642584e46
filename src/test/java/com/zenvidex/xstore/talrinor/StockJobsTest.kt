package com.zenvidex.xstore.talrinor

import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox
import android.widget.EditText
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import com.google.gson.JsonObject
import com.kotlin.base.common.BaseApplication
import com.kotlin.base.data.protocol.cart.GoodsInCartBean
import com.kotlin.base.data.protocol.goods.detail.GoodsDetailBean
import com.kotlin.base.rx.BaseException
import com.kotlin.clientcenter.StandInSession
import com.kotlin.clientcenter.StandInSession.await
import com.kotlin.goodscenter.data.protocol.SearchGoodReq
import com.kotlin.goodscenter.data.respository.GoodsRepository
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
import com.zenvidex.xstore.talrinor.home.ui.fragment.BillingFragment
import com.zenvidex.xstore.talrinor.home.ui.fragment.BillingTypeSelectListener
import com.zenvidex.xstore.talrinor.home.ui.fragment.StockHomeFragment
import com.zenvidex.xstore.launch.ShadowLogisticsCenter
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import testing.StandInRule
import testing.Wait

/**
 * J41 (bill a stock document on the stock home's 开单 tab and check the stock levels its 库存 tab shows) and J42 (the 单据
 * tab's list, a document's detail screen: remark, review; log and cancel), against the stand-in server.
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
    @get:Rule val standIn = StandInRule()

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
        val (water, case) = createGoods("矿泉水", 0)
        val home = StockHomeFragment()
        val billing = home.billingFragment
        billing.reloading { host(home) }
        Wait.until("the default warehouse") { billing.stockInWarehouseId > 0 }
        assertEquals("入库", billing.tvTitle.text.toString())

        // two cases into the default warehouse, audited at once
        billing.add(water, 2.0, case)
        Wait.until("the cart") { billing.adapter.data.size == 1 }
        val view = billing.requireView()
        Wait.until("the summary") { view.findViewById<TextView>(R.id.tvCartSummary).text.toString() == "共1种，数量2" }
        view.findViewById<CheckBox>(R.id.cbAudit).isChecked = true
        view.findViewById<TextView>(R.id.tvSubmit).performClick()
        Wait.until("the stock-in document") { billing.lastReceiptsId != null }
        Wait.until("the emptied cart") { billing.adapter.data.isEmpty() }
        assertEquals("24", stockOf("矿泉水"))

        // the stock home's 库存 tab shows the 24 bottles the reviewed document brought in
        val tabs = tabsOf(home)
        tabs.getChildAt(1).performClick()
        val stock = home.stockStatusFragment.stockFragment
        Wait.until("the stock levels") { stock.isAdded && stock.adapter.data.any { it.goodsName == "矿泉水" } }
        assertEquals("24", stock.adapter.data.single { it.goodsName == "矿泉水" }.stock)
        tabs.getChildAt(0).performClick()

        // switching to 出库 bills from the stock-out cart: 30 bottles audited at once is more than the 24 held
        billing.reloading { BillingTypeSelectListener(billing).invoke(1) }
        assertEquals(HttpBusinessConstant.BILLING_TYPE_OUT, billing.billingType)
        billing.add(water, 30.0)
        Wait.until("the stock-out cart") { billing.adapter.data.singleOrNull()?.number == 30.0 }
        val first = billing.lastReceiptsId
        view.findViewById<TextView>(R.id.tvSubmit).performClick()
        Wait.until("the refusal") { ShadowToast.getTextOfLatestToast()?.contains("库存不足") == true }
        assertEquals(1, StockRepository.getStockCartItems(StockCartItemsReq(2)).await().list.size)
        assertEquals(first, billing.lastReceiptsId)
        assertEquals("24", stockOf("矿泉水"))

        // 5 bottles go out
        billing.adapter.listener!!.onNumChanged(5.0, 0)
        Wait.until("the changed quantity") { billing.adapter.data.singleOrNull()?.number == 5.0 }
        view.findViewById<TextView>(R.id.tvSubmit).performClick()
        Wait.until("the stock-out document") { billing.lastReceiptsId != first }
        assertEquals("19", stockOf("矿泉水"))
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
        billing.requireView().findViewById<TextView>(R.id.tvSubmit).performClick()
        Wait.until("the pending document") { billing.lastReceiptsId != null }
        val id = billing.lastReceiptsId!!

        // the 单据 tab lists it first (newest first) as waiting for review
        val receipts = home.receiptsFragment.apply { selectedTypeIndex = 1 }
        tabsOf(home).getChildAt(2).performClick()
        Wait.until("the document list") { receipts.adapter.data.any { it.inventoryDocumentId == id } }
        val row = receipts.adapter.data.first()
        assertEquals(id, row.inventoryDocumentId)
        assertEquals("待审核", row.statusText)
        assertTrue(row.inventoryDocumentsNum, row.inventoryDocumentsNum.startsWith("CK"))

        // a row opens the document's detail screen (its route) with the document's goods
        receipts.openDetail(0)
        val host = shadowOf(receipts.requireActivity())
        Wait.until("the detail screen started") { host.peekNextStartedActivity() != null }
        val detail = standIn.open(StockReceiptsDetailActivity::class.java, host.nextStartedActivity)
        val status = detail.findViewById<TextView>(R.id.tvStatus)
        Wait.until("the detail") { status.text.toString() == "待出库" }
        assertEquals(row.inventoryDocumentsNum, detail.findViewById<TextView>(R.id.tvReceiptsNo).text.toString())
        assertEquals("绿茶", detail.adapter.data.single().goodsName)

        // a new remark from the remark screen the detail opens (kept in the history), then the log
        detail.findViewById<View>(R.id.imgViewEditRemark).performClick()
        val asked = shadowOf(detail).nextStartedActivity
        val remark = standIn.open(EditRemarkActivity::class.java, asked)
        remark.findViewById<EditText>(R.id.edit).setText("门店领用")
        remark.findViewById<View>(R.id.mSaveBtn).performClick()
        Wait.until("the saved remark") { remark.isFinishing }
        shadowOf(detail).receiveResult(asked, shadowOf(remark).resultCode, shadowOf(remark).resultIntent)
        assertEquals("门店领用", detail.findViewById<TextView>(R.id.tvRemark).text.toString())
        assertEquals("门店领用", StockRepository.getReceiptsDetail(id).await().remark)
        assertEquals(listOf("门店领用"), StockRepository.getRemarkHistory(HttpBusinessConstant.REMARK_TYPE_RECEIPTS_OUT).await().remarks)
        assertEquals(listOf("修改备注", "创建单据"), StockRepository.getOperationLog(id.toLong()).await().list.map { it.typeText })

        // nothing moves until review; the detail's 审核出库 takes the 4 out, cancelling puts them back
        assertEquals("10", stockOf("绿茶"))
        detail.findViewById<TextView>(R.id.tvConfirm).performClick()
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
    fun aTransferNeedsTheWarehouseItGoesTo() {
        val (rice, _) = createGoods("大米", 8)
        val billing = BillingFragment()
        billing.reloading { host(billing) }
        Wait.until("the default warehouse") { billing.transferOutWarehouseId > 0 }
        billing.reloading { BillingTypeSelectListener(billing).invoke(2) }
        billing.add(rice, 3.0)
        Wait.until("the cart") { billing.adapter.data.size == 1 }
        // no 调入仓库 chosen: the document is refused and the goods stay in the cart
        billing.requireView().findViewById<TextView>(R.id.tvSubmit).performClick()
        Wait.until("the refusal") { ShadowToast.getTextOfLatestToast() == "请选择调入仓库" }
        assertEquals(null, billing.lastReceiptsId)
        assertEquals(1, StockRepository.getStockCartItems(StockCartItemsReq(1)).await().list.size)
        assertEquals("8", stockOf("大米"))
    }
}
