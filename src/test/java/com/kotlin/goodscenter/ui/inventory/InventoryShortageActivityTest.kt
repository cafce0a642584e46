/*
 * Seeds three goods through the goods service, each with opening stock in bottles and a warning
 * number, then opens the shortage screen. It checks which goods are listed, in what order, the
 * count label and the first row's texts. Shortage is the warning number minus the stock: 可乐
 * 10−2=8, 橙汁 24−11=13 and 矿泉水 5−20<0. So only the first two are listed, with 橙汁 first.
 */
package com.kotlin.goodscenter.ui.inventory

import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.kotlin.base.common.BaseApplication
import com.kotlin.base.data.protocol.goods.edit.GoodsEditBean
import com.kotlin.base.data.protocol.goods.edit.GoodsUnit
import com.kotlin.base.data.protocol.goods.edit.Inventory
import com.kotlin.base.data.protocol.goods.edit.Sku
import com.kotlin.base.data.protocol.goods.edit.Value
import com.kotlin.clientcenter.StandInSession.await
import com.kotlin.goodscenter.R
import com.kotlin.goodscenter.data.respository.GoodsRepository
import com.kotlin.goodscenter.service.impl.GoodsServiceImpl
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import testing.StandInRule
import testing.Wait
import testing.onScreen

/** The out-of-stock list shows the goods whose stock is below their warning number, the largest shortage first. */
@RunWith(RobolectricTestRunner::class)
@Config(application = BaseApplication::class)
class InventoryShortageActivityTest {

    private val goods = GoodsServiceImpl().apply { repository = GoodsRepository() }

    @get:Rule val standIn = StandInRule()

    /** A goods item sold by the bottle and the case of 12, with its opening stock in bottles and a warning number. */
    private fun create(name: String, bottles: String, warn: Long) {
        // Bottle is the base unit with factor 1 and a case holds 12; unitRef points the stock
        // value at units[0], so the stock counts bottles.
        val bean = GoodsEditBean(
            goodsName = name,
            units = listOf(GoodsUnit(1.0, true, unitName = "瓶"), GoodsUnit(12.0, false, unitName = "箱")),
            skus = arrayListOf(Sku(inventory = Inventory(values = arrayListOf(Value(bottles, unitRef = "\$.units[0]")))))
        ).apply {
            forewarnNum = warn
            resetTempData()
        }
        // Blocks until the server answers, so all goods exist before the activity loads its list.
        goods.saveGoodsToUrl("web/goods-srv/v1/Goods/Create", bean).await()
    }

    @Test
    fun listsTheGoodsBelowTheirWarningNumber() {
        create("可乐", "2", 10)
        create("橙汁", "11", 24)
        create("矿泉水", "20", 5)

        val activity = standIn.open(InventoryShortageActivity::class.java)
        val list = activity.findViewById<RecyclerView>(R.id.rv)
        Wait.until("the shortage list") { activity.adapter.data.isNotEmpty() }
        assertEquals(listOf("橙汁", "可乐"), activity.adapter.data.map { it.goodsName })
        // The count shows the number of listed goods, here the two short ones.
        assertEquals("2", activity.findViewById<TextView>(R.id.tvCount).text.toString())

        onScreen(list)
        var row: android.view.View? = null
        // A row exists only once laid out, so the list is first put on screen and then polled.
        Wait.until("the first row") { row = list.findViewHolderForAdapterPosition(0)?.itemView; row != null }
        val first = row!!
        // 橙汁 is short 13 bottles, shown in cases and bottles: 13 = 1×12 + 1.
        assertEquals("低于预警: 1箱1瓶", first.findViewById<TextView>(R.id.tvLessForeWarn).text.toString())
        // 11 bottles make no full case, so only bottles show.
        assertEquals("库存数量: 11瓶", first.findViewById<TextView>(R.id.tvInventory).text.toString())
        // 矿泉水 holds 20 against a warning of 5, so it is not short.
        assertTrue(activity.adapter.data.none { it.goodsName == "矿泉水" })
    }
}
