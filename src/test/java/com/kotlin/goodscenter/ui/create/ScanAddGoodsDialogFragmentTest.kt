/*
 * Drives the quick-add dialog as a user would: it opens the dialog over a host activity with one
 * goods-library entry, waits until the name field shows that entry, taps save and waits for the
 * dialog to leave. It then reads back through the goods search API, first by barcode and then by
 * goods id. The create must have made exactly one goods with that name, whose only unit is the
 * library's base unit. Filling and saving are asynchronous, so each step waits on a visible
 * condition first.
 */
package com.kotlin.goodscenter.ui.create

import android.view.View
import androidx.fragment.app.FragmentActivity
import app.api2.GoodsSearchApi
import com.kotlin.base.common.BaseApplication
import com.kotlin.base.data.net.RetrofitFactory
import com.kotlin.base.data.protocol.BarCodeReq
import com.kotlin.base.data.protocol.goods.detail.GoodsDetailBeanReq
import com.kotlin.base.data.protocol.goods.detail.GoodsInLib
import com.kotlin.base.ext.applySchedulers
import com.kotlin.base.widgets.itemview.CommonTextItemView
import com.kotlin.clientcenter.StandInSession.await
import com.kotlin.goodscenter.R
import com.kotlin.goodscenter.ui.create.scan.ScanAddGoodsDialogFragment
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import testing.StandInRule
import testing.Wait
import testing.onScreen
import testing.tap

/** A scanned barcode opens the quick-add form filled from the goods library; saving creates the goods under that barcode. */
@RunWith(RobolectricTestRunner::class)
@Config(application = BaseApplication::class)
class ScanAddGoodsDialogFragmentTest {

    /**
     * A getter, so each read builds a fresh API proxy from the shared RetrofitFactory.
     */
    private val search get() = RetrofitFactory.instance.create(GoodsSearchApi::class.java)

    @get:Rule val standIn = StandInRule()

    @Test
    fun savesTheScannedGoodsUnderItsBarcode() {
        val host = standIn.open(FragmentActivity::class.java)
        val dialog = ScanAddGoodsDialogFragment.newInstance(
            GoodsInLib(goodsName = "可乐", barcode = "6901234567890", baseUnit = "瓶", purchase_price = "2")
        )
        dialog.show(host.supportFragmentManager, "QuickScanAddGoodsFragment")
        Wait.until("the form filled from the goods library") {
            // The view is null until the dialog creates it, so the safe calls let the wait keep
            // polling.
            dialog.view?.findViewById<CommonTextItemView>(R.id.goodsName)?.getRightValueText() == "可乐"
        }
        tap(dialog.requireView().findViewById<View>(R.id.saveAndNext))
        // The dialog detaching is taken as the save having finished, which the server reads below
        // depend on.
        Wait.until("the form closing after the save") { !dialog.isAdded }

        val found = search.searchGoodsByBarcode(BarCodeReq("6901234567890")).applySchedulers().await().list!!
        // A one-element list also proves that the barcode matches no second goods.
        assertEquals(listOf("可乐"), found.map { it.goodsName })
        val detail = search.getGoods(GoodsDetailBeanReq(goodsId = found[0].goodsId)).applySchedulers().await()
        // 瓶 comes from the library entry's baseUnit; a single unit means that no other unit was
        // created.
        assertEquals(listOf("瓶"), detail.goodsUnit!!.map { it.unitName })
    }
}
