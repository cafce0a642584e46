package com.kotlin.base.utils

import com.kotlin.base.data.protocol.goods.detail.GoodsUnitBean
import org.junit.Assert.assertEquals
import org.junit.Test

/** A cart quantity in one unit shown in the goods' units, largest first (a case of 12 bottles). */
class CartUnitConverterTest {

    private val units = listOf(
        GoodsUnitBean(1.0, unitId = 1, unitName = "瓶"),
        GoodsUnitBean(12.0, unitId = 2, unitName = "箱")
    )

    @Test
    fun splitsIntoCasesThenBottles() {
        assertEquals("2箱6瓶", CartUnitConverter.formatCartUnits(2, "2.5", units))
        assertEquals("3箱", CartUnitConverter.formatCartUnits(1, "36", units))
    }

    @Test
    fun lessThanTheLargestUnitGivesBaseUnitsAnUnknownUnitNoText() {
        assertEquals("5瓶", CartUnitConverter.formatCartUnits(1, "5", units))
        assertEquals("", CartUnitConverter.formatCartUnits(9, "5", units))
    }
}
