/*
 * Tests SkuBuilder.findMatchingSku. It must return the very SKU object whose option ids match the
 * wanted ones in any order. It must return null when an option differs, when the counts differ, or
 * when no options are given.
 */
package app.goods.edit

import com.kotlin.base.data.protocol.goods.edit.Combine
import com.kotlin.base.data.protocol.goods.edit.Sku
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Test

/** Editing a goods' attributes finds the existing SKU for the chosen options, whatever their order. */
class SkuBuilderTest {

    /**
     * Builds a SKU with one Combine per option id, in the given order.
     */
    private fun sku(id: Long, vararg options: Long) =
        Sku(combines = ArrayList(options.map { Combine(optionId = it) }), skuId = id)

    @Test
    fun findsTheSkuWithTheSameOptionsInAnyOrder() {
        val red = sku(1, 10, 20)
        val blue = sku(2, 11, 20)
        // assertSame checks identity. The wanted ids list 20 before 11, the reverse of blue's
        // order.
        assertSame(blue, SkuBuilder.findMatchingSku(listOf(red, blue), listOf(20L, 11L)))
    }

    @Test
    fun noMatchForOtherOptionsOrCountOrNoOptions() {
        val skus = listOf(sku(1, 10, 20))
        assertNull(SkuBuilder.findMatchingSku(skus, listOf(10L, 21L)))
        // A partial match (10 alone against 10 and 20) must not count.
        assertNull(SkuBuilder.findMatchingSku(skus, listOf(10L)))
        assertNull(SkuBuilder.findMatchingSku(skus, emptyList()))
    }
}
