package com.kotlin.goodscenter

import app.api2.GoodsSearchApi
import com.kotlin.base.common.BaseApplication
import com.kotlin.base.data.net.RetrofitFactory
import com.kotlin.base.data.protocol.BarCodeReq
import com.kotlin.base.data.protocol.goods.detail.GoodsDetailBeanReq
import com.kotlin.base.data.protocol.goods.edit.Barcode
import com.kotlin.base.data.protocol.goods.edit.BarcodeLists
import com.kotlin.base.data.protocol.goods.edit.Category
import com.kotlin.base.data.protocol.goods.edit.Combine
import com.kotlin.base.data.protocol.goods.edit.GoodsEditBean
import com.kotlin.base.data.protocol.goods.edit.GoodsUnit
import com.kotlin.base.data.protocol.goods.edit.Inventory
import com.kotlin.base.data.protocol.goods.edit.Price
import com.kotlin.base.data.protocol.goods.edit.PriceLists
import com.kotlin.base.data.protocol.goods.edit.Sku
import com.kotlin.base.data.protocol.goods.edit.Value
import com.kotlin.base.data.protocol.inventory.InventoryAdjustmentReq
import com.kotlin.base.data.respository.CommonRepository
import com.kotlin.base.ext.applySchedulers
import com.kotlin.clientcenter.StandInSession
import com.kotlin.clientcenter.StandInSession.await
import com.kotlin.goodscenter.data.protocol.AttrBeanOptionReq
import com.kotlin.goodscenter.data.protocol.AttrBeanReq
import com.kotlin.goodscenter.data.protocol.SearchGoodReq
import com.kotlin.goodscenter.data.respository.AttrRepository
import com.kotlin.goodscenter.data.respository.GoodsRepository
import com.kotlin.goodscenter.service.impl.AttrServiceImpl
import com.kotlin.goodscenter.service.impl.GoodsServiceImpl
import com.kotlin.goodscenter.service.impl.SearchServiceImpl
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import server.StubServer

/** J12, J17: a goods item with SKUs and units, the goods search, its detail and stock. */
@RunWith(RobolectricTestRunner::class)
@Config(application = BaseApplication::class)
class GoodsJobsTest {

    private val attrs = AttrServiceImpl().apply { repository = AttrRepository() }
    private val goods = GoodsServiceImpl().apply { repository = GoodsRepository() }
    private val search get() = RetrofitFactory.instance.create(GoodsSearchApi::class.java)

    @Before
    fun login() = StandInSession.start()

    @After
    fun stop() = StubServer.stop()

    /** Orange juice in two sizes (an attribute with two options), sold by the bottle and by the case of 12. */
    private fun saveJuice(categoryId: Long? = null, barcode: String? = null): Long {
        val size = attrs.save(AttrBeanReq("规格", listOf(AttrBeanOptionReq("500ml"), AttrBeanOptionReq("1L")))).await()
        fun sku(option: Int, cases: String, bottles: String) = Sku(
            combines = arrayListOf(Combine(size.attrId, size.options!![option].optionId, size.options!![option].value)),
            inventory = Inventory(values = arrayListOf(Value(cases, unitRef = "\$.units[1]"), Value(bottles, unitRef = "\$.units[0]")))
        )
        val bean = GoodsEditBean(
            goodsName = "橙汁",
            units = listOf(GoodsUnit(1.0, true, unitName = "瓶"), GoodsUnit(12.0, false, unitName = "箱")),
            priceLists = arrayListOf(
                PriceLists(arrayListOf(Price("3.5", 1)), unitRef = "\$.units[0]"),
                PriceLists(arrayListOf(Price("40", 1)), unitRef = "\$.units[1]")
            ),
            categories = categoryId?.let { arrayListOf(Category(it)) },
            barcodeLists = barcode?.let { arrayListOf(BarcodeLists(arrayListOf(Barcode(it)), unitRef = "\$.units[0]")) },
            skus = arrayListOf(sku(0, "2", "6"), sku(1, "0", "5")),
            purchasePrice = "2.8"
        ).apply { resetTempData() }
        return goods.saveGoodsToUrl("web/goods-srv/v1/Goods/Create", bean).await().goodsId!!
    }

    @Test
    fun createSearchDetailAndAdjustStock() {
        val id = saveJuice(barcode = "6901234567890")
        assertEquals(id, search.searchGoodsByBarcode(BarCodeReq("6901234567890")).applySchedulers().await().list!![0].goodsId)

        // the goods search finds it by name, with its stock in its units (2 cases 6 + 5 bottles)
        val found = SearchServiceImpl().searchGoods(SearchGoodReq(keyword = "橙")).await()
        assertEquals(1, found.count)
        assertEquals("2箱11瓶", found.goods!![0].inventoryStr)

        val detail = search.getGoods(GoodsDetailBeanReq(goodsId = id)).applySchedulers().await()
        assertEquals(listOf("500ml", "1L"), detail.skus!!.map { it.skuProperties!![0].optionName })
        assertEquals(listOf("瓶", "箱"), detail.goodsUnit!!.map { it.unitName })
        assertEquals("40", detail.priceLists!!.first { it.unitName == "箱" }.price)

        // counting the 1L bottles in the default warehouse: 8 left
        val oneLitre = detail.skus!![1].skuId
        val after = CommonRepository().commonPostInventoryJustment(
            InventoryAdjustmentReq(goodsId = id, num = "8", remark = "盘点", skuId = oneLitre, warehouseId = 1)
        ).applySchedulers().await()
        assertEquals("8瓶", after.unitNum)
        assertEquals("3箱2瓶", SearchServiceImpl().searchGoods(SearchGoodReq(keyword = "橙")).await().goods!![0].inventoryStr)
    }
}
