package com.kotlin.goodscenter.ui.create

import android.content.ClipData
import android.content.ClipboardManager
import android.widget.Button
import android.widget.EditText
import androidx.recyclerview.widget.RecyclerView
import app.api2.GoodsSearchApi
import com.kotlin.base.common.BaseApplication
import com.kotlin.base.data.net.RetrofitFactory
import com.kotlin.base.data.protocol.goods.detail.GoodsDetailBeanReq
import com.kotlin.base.ext.applySchedulers
import com.kotlin.base.widgets.itemview.CommonTextItemView
import com.kotlin.base.widgets.toolbar.TextMarketHeaderBar
import com.kotlin.clientcenter.StandInSession
import com.kotlin.clientcenter.StandInSession.await
import com.kotlin.goodscenter.R
import com.kotlin.goodscenter.data.protocol.SearchGoodReq
import com.kotlin.goodscenter.service.impl.SearchServiceImpl
import com.kotlin.goodscenter.ui.create.activity.GoodsCreateOrEditActivity
import com.kotlin.goodscenter.ui.create.fragment.GoodsBaseMesageFragment
import com.kotlin.goodscenter.ui.create.jd.ImportJdGoodsDialogFragment
import com.kotlin.goodscenter.weiget.unit.BaseUnitTabLayout
import com.kotlin.goodscenter.weiget.unit.UnitEditTabLayout
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config
import testing.StandInRule
import testing.Wait

/** J13: the new-goods screen saves what is typed into its form, and the goods search then finds it. */
@RunWith(RobolectricTestRunner::class)
@Config(application = BaseApplication::class)
class GoodsCreateOrEditActivityTest {

    @get:Rule val standIn = StandInRule()

    @Test
    fun savesTheGoodsTypedIntoTheForm() {
        val activity = standIn.open(GoodsCreateOrEditActivity::class.java)
        val form = activity.supportFragmentManager.fragments.filterIsInstance<GoodsBaseMesageFragment>().single()
        Wait.until("the form with the store's price types and a unit") {
            form.isViewCreated() && form.getPriceTypeList() != null && BaseUnitTabLayout.goodsUnitList.isNotEmpty()
        }
        form.requireView().findViewById<CommonTextItemView>(R.id.item_goods_name).setRightText("橙汁")
        // the unit and price grid: the unit's first price typed as 12
        val grid = form.requireView().findViewById<UnitEditTabLayout>(R.id.mTabPriceTabLayout)
        var price: EditText? = null
        Wait.until("the grid's price cell") {
            val at = grid.mUnitBeanList.indexOfFirst { it.type == BaseUnitTabLayout.getUnitTypeFour() }
            price = grid.findViewById<RecyclerView>(R.id.mRecyclerView)?.findViewHolderForAdapterPosition(at)?.itemView?.findViewById(R.id.ed_name)
            price?.isShown == true
        }
        price!!.requestFocus()
        price!!.setText("12")
        activity.findViewById<Button>(R.id.mSaveButton).performClick()
        Wait.until("the screen closing after the save") { activity.isFinishing }

        val found = SearchServiceImpl().searchGoods(SearchGoodReq(keyword = "橙")).await()
        assertEquals(listOf("橙汁"), found.goods!!.map { it.goodsName })
        // the unit comes from the form's unit tabs (the store's default unit), its price from the grid
        val detail = RetrofitFactory.instance.create(GoodsSearchApi::class.java)
            .getGoods(GoodsDetailBeanReq(goodsId = found.goods!![0].goodsId)).applySchedulers().await()
        assertEquals(listOf("个"), detail.goodsUnit!!.map { it.unitName })
        assertEquals(listOf("12"), detail.priceLists!!.map { it.price }.filter { it != "0" })
    }

    /** J15: "一键导入" with a JD link on the clipboard fills the import dialog from what the server holds for that JD item. */
    @Test
    fun importsTheJdItemOnTheClipboard() {
        StandInSession.post("web/goods-srv/v1/Goods/Create",
            """{"goodsName":"京东可乐","customNumber":"100012043978","units":[{"unitName":"瓶","conversionNumber":1}]}""")
        val clipboard = RuntimeEnvironment.getApplication().getSystemService(ClipboardManager::class.java)
        clipboard.setPrimaryClip(ClipData.newPlainText("jd", "https://item.m.jd.com/product/100012043978.html"))
        val activity = standIn.open(GoodsCreateOrEditActivity::class.java)
        activity.findViewById<TextMarketHeaderBar>(R.id.mTabHeaderBar).rightIcon!!.performClick()
        var dialog: ImportJdGoodsDialogFragment? = null
        Wait.until("the import dialog") {
            dialog = activity.supportFragmentManager.fragments.filterIsInstance<ImportJdGoodsDialogFragment>().firstOrNull()
            dialog?.view != null
        }
        assertEquals("京东可乐", dialog!!.requireView().findViewById<CommonTextItemView>(R.id.goodsName).getRightValueText())
    }
}
