/*
 * Checks SkuStockChecker against the AppSettings.negativeStockCanNotBilling switch: a quantity
 * above one sku's stock counts as exceeding only while the switch is on.
 */
package com.kotlin.ordercenter

import com.kotlin.base.common.AppSettings
import com.kotlin.base.common.BaseApplication
import com.kotlin.base.data.protocol.goods.detail.SkuBean
import com.kotlin.ordercenter.util.SkuStockChecker
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

/**
 * The sales cart's stock check (the jobs themselves run from the sales home: SalesCartScreensTest, SalesOrderScreensTest).
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = BaseApplication::class)
class SalesJobsTest {

    @Test
    fun aSkuExceedsItsStockOnlyWithTheStockCheckOn() {
        val low = SkuBean().apply { availableStock = "3" }
        val high = SkuBean().apply { availableStock = "10" }
        AppSettings.negativeStockCanNotBilling = false
        assertFalse(SkuStockChecker.hasAnySkuExceeded(5.0, listOf(high, low)))
        // Switched on, 5 is more than the low sku's stock of 3, so the list exceeds even though
        // the high sku holds 10.
        AppSettings.negativeStockCanNotBilling = true
        assertTrue(SkuStockChecker.hasAnySkuExceeded(5.0, listOf(high, low)))
        // A quantity equal to the stock is not an excess.
        assertFalse(SkuStockChecker.exceedsStock(3.0, 3.0))
        // A negative stock string counts as zero stock.
        assertTrue(SkuStockChecker.isZeroStock("-2"))
    }
}
