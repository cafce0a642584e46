/*
 * Runs SkuGenerator.generateSkus under Robolectric with BaseApplication. The attribute and option
 * maps are LinkedHashMaps, so their order and the expected SKU order are fixed. Units come from
 * the static list in BaseUnitTabLayout; the test sets the list, and it is cleared after every test
 * so no state leaks. The expected result is the cartesian product, with the first attribute
 * changing slowest. Each SKU gets one inventory slot per unit, referencing both the unit's index
 * path and the very GoodsUnit object.
 */
package app.goods.edit

import com.kotlin.base.common.BaseApplication
import com.kotlin.base.data.protocol.goods.edit.GoodsUnit
import com.kotlin.goodscenter.data.protocol.AttrBean
import com.kotlin.goodscenter.data.protocol.AttrBeanInfo
import com.kotlin.goodscenter.data.protocol.AttrOption
import com.kotlin.goodscenter.weiget.unit.BaseUnitTabLayout
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import java.util.concurrent.CopyOnWriteArrayList

/** Choosing attribute options in the goods editor makes one SKU per combination, with a stock slot per unit. */
@RunWith(RobolectricTestRunner::class)
@Config(application = BaseApplication::class)
class SkuGeneratorTest {

    private fun attr(id: Long, vararg options: String) = AttrBean(
        attrId = id,
        selectOptions = LinkedHashMap<Long, AttrOption>().apply {
            // Option ids are id*10+i: attribute 1 gets 10 and 11, and attribute 2 gets 20, 21 and
            // 22. The ids stay unique only while an attribute has fewer than ten options.
            options.forEachIndexed { i, v -> put(id * 10 + i, AttrOption(id * 10 + i, v)) }
        }
    )

    private fun info(vararg attrs: AttrBean) =
        AttrBeanInfo(selectAttrs = LinkedHashMap<Long, AttrBean>().apply { attrs.forEach { put(it.attrId!!, it) } })

    @After
    fun units() = BaseUnitTabLayout.clearGoodsUnitList()

    @Test
    fun everyCombinationOfTheChosenOptionsWithAStockSlotPerUnit() {
        val bottle = GoodsUnit(1.0, true, unitName = "瓶")
        val case = GoodsUnit(12.0, false, unitName = "箱")
        BaseUnitTabLayout.setGoodsUnitList(CopyOnWriteArrayList(listOf(bottle, case)))

        val skus = SkuGenerator.generateSkus(info(attr(1, "红", "蓝"), attr(2, "S", "M", "L")))!!

        // Two colours times three sizes gives six SKUs, in insertion order.
        assertEquals(
            listOf("红/S", "红/M", "红/L", "蓝/S", "蓝/M", "蓝/L"),
            skus.map { s -> s.combines!!.joinToString("/") { it.value!! } }
        )
        val slots = skus[0].inventory!!.values!!
        // The backslash keeps $ literal rather than starting a string template.
        assertEquals(listOf("\$.units[0]", "\$.units[1]"), slots.map { it.unitRef })
        assertSame(case, slots[1].goodsUnitRef)
    }

    @Test
    fun anAttributeWithNothingChosenDoesNotEmptyTheProduct() {
        // attr(2) has no chosen options and is skipped, so the SKUs come from attribute 1 alone.
        val skus = SkuGenerator.generateSkus(info(attr(1, "红", "蓝"), attr(2)))!!
        assertEquals(listOf("红", "蓝"), skus.map { it.combines!!.single().value })
        // With no selected attributes at all, the result is null, not an empty list.
        assertNull(SkuGenerator.generateSkus(AttrBeanInfo()))
    }
}
