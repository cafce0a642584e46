package com.kotlin.goodscenter

import app.api2.GoodsSearchApi
import com.kotlin.base.common.BaseApplication
import com.kotlin.base.data.net.RetrofitFactory
import com.kotlin.base.data.protocol.goods.detail.GoodsDetailBeanListReq
import com.kotlin.base.data.protocol.goods.detail.copyDeep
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
import com.kotlin.base.ext.applySchedulers
import com.kotlin.base.rx.BaseException
import com.kotlin.clientcenter.StandInSession
import com.kotlin.clientcenter.StandInSession.await
import com.kotlin.goodscenter.data.protocol.AttrBeanOptionReq
import com.kotlin.goodscenter.data.protocol.AttrBeanReq
import com.kotlin.goodscenter.data.protocol.CategoryBatchCreateReq
import com.kotlin.goodscenter.data.protocol.CategoryCommonReq
import com.kotlin.goodscenter.data.protocol.GoodsCategory
import com.kotlin.goodscenter.data.respository.AttrRepository
import com.kotlin.goodscenter.data.respository.CategoryRepository
import com.kotlin.goodscenter.data.respository.GoodsRepository
import com.kotlin.goodscenter.service.impl.AttrServiceImpl
import com.kotlin.goodscenter.service.impl.CategoryServiceImpl
import com.kotlin.goodscenter.service.impl.GoodsServiceImpl
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import server.StubServer

/** J16: categories, with a goods item with SKUs and units in one of them (the goods screens are driven by GoodsBrowseScreensTest and the create tests). */
@RunWith(RobolectricTestRunner::class)
@Config(application = BaseApplication::class)
class GoodsJobsTest {

    private val categories = CategoryServiceImpl().apply { repository = CategoryRepository() }
    private val attrs = AttrServiceImpl().apply { repository = AttrRepository() }
    private val goods = GoodsServiceImpl().apply { repository = GoodsRepository() }
    private val search get() = RetrofitFactory.instance.create(GoodsSearchApi::class.java)

    @Before
    fun login() = StandInSession.start()

    @After
    fun stop() = StubServer.stop()

    /** The category screens' calls: Save (queryCategory), BatchCreate, GetChildren, Delete (saveCategory). */
    private fun createCategory(name: String, parentId: Long = 0) =
        categories.movePositionAfter(GoodsCategory(categoryName = name, parentId = parentId)).await().categoryId!!

    private fun children(parentId: Long) =
        categories.getChildCategories(parentId.toString()).await().children!!.map { it.categoryName }

    @Test
    fun categoriesNestAndRefuseDuplicatesAndDeletingUsedOnes() {
        val drinks = createCategory("饮料")
        categories.batchCreateCategories(CategoryBatchCreateReq(listOf("果汁", "汽水"), drinks)).await()
        assertEquals(listOf("果汁", "汽水"), children(drinks))

        val dup = runCatching { createCategory("果汁", drinks) }.exceptionOrNull() as BaseException
        assertTrue(dup.msg, dup.msg.contains("已存在"))

        val soda = categories.getChildCategories(drinks.toString()).await().children!![1].categoryId
        categories.saveCategory(GoodsCategory(categoryId = soda)).await()
        assertEquals(listOf("果汁"), children(drinks))

        val juice = categories.getChildCategories(drinks.toString()).await().children!![0].categoryId!!
        saveJuice(juice)
        // the goods list of a top category (built as the list screen builds it) holds the goods of its sub-categories
        val list = search.searchGoods(GoodsDetailBeanListReq.initRequestParams().apply { categoryId = drinks }
            .copyDeep().apply { initNetReqData() }).applySchedulers().await()
        assertEquals(listOf("橙汁"), list.list!!.map { it.goodsName })
        assertEquals(1, list.totalCount)
        assertTrue(categories.checkCategoryGoods(CategoryCommonReq(drinks)).await().exist)
        val used = runCatching { categories.saveCategory(GoodsCategory(categoryId = drinks)).await() }
        assertTrue((used.exceptionOrNull() as BaseException).msg.contains("存在商品"))
    }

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
}
