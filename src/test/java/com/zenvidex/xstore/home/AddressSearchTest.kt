package com.zenvidex.xstore.home

import android.app.Activity
import android.widget.EditText
import androidx.recyclerview.widget.RecyclerView
import com.kotlin.base.common.BaseApplication
import com.kotlin.base.data.protocol.order.OrderType
import com.kotlin.base.widgets.itemview.CommonTextItemView
import com.kotlin.base.widgets.toolbar.HeaderBar
import com.kotlin.clientcenter.StandInSession
import com.kotlin.clientcenter.ui.client.base.ClientBaseModifyFragment
import com.kotlin.clientcenter.ui.client.edit.ClientManualAddActivity
import com.zenvidex.xstore.R
import com.zenvidex.xstore.launch.ShadowLogisticsCenter
import com.zenvidex.xstore.ui.location.AddressChooseActivity
import com.zenvidex.xstore.ui.location.SearchAdressActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import testing.StandInRule
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import testing.Wait
import testing.onScreen
import testing.tap

/**
 * Location: the client form's address picker (AddressChooseActivity) and its place search (SearchAdressActivity)
 * through AddressPresenter, LocationComponent and MapApi, answered by the stand-in server from the addresses it holds.
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = BaseApplication::class, shadows = [ShadowLogisticsCenter::class],
        instrumentedPackages = ["com.alibaba.android.arouter.core"])
class AddressSearchTest {

    @get:Rule val standIn = StandInRule(OrderType.sales.key)

    /** A new client's address, found by searching the street of the store's own address and chosen. */
    @Test
    fun newClientsAddressChosenBySearch() {
        // The company id from the account info is needed to address the company update below.
        val companyId = StandInSession.get("web/ucenter-srv/v0/account/info").asJsonObject["companyId"].asLong
        StandInSession.post("web/ucenter-srv/v0/company/update/$companyId",
            """{"address":"浙江省杭州市西湖区文三路90号","areaCode":330106,"lat":30.28,"lng":120.13}""")

        val add = standIn.open(ClientManualAddActivity::class.java, null)
        // A var is used so the wait lambda can capture the fragment once it is attached, which may
        // be after the activity opens.
        var form: ClientBaseModifyFragment? = null
        Wait.until("the client form") {
            form = add.supportFragmentManager.fragments.filterIsInstance<ClientBaseModifyFragment>().firstOrNull()
            form?.view?.findViewById<CommonTextItemView>(R.id.item_detail_eara) != null
        }
        val area = form!!.requireView().findViewById<CommonTextItemView>(R.id.item_detail_eara)
        tap(area.getImageMore()!!)
        // Tapping the area's more icon only records the start intent, so it is checked and then
        // opened explicitly.
        val chooseIntent = shadowOf(add).nextStartedActivity
        assertEquals(AddressChooseActivity::class.java.name, chooseIntent.component!!.className)
        val choose = standIn.open(AddressChooseActivity::class.java, chooseIntent)

        // the header's search icon opens the place search; the street's place is listed and picked
        tap(choose.findViewById<HeaderBar>(R.id.mHeaderBar).getRightImageView())
        val searchIntent = shadowOf(choose).nextStartedActivity
        val search = standIn.open(SearchAdressActivity::class.java, searchIntent)
        (onScreen(search.findViewById<EditText>(R.id.edtKeyWord)) as EditText).setText("文三路")
        val found = search.findViewById<RecyclerView>(R.id.mAddressGoodsRv)
        // Exactly one row is expected, the place that matches the street set above.
        Wait.until("the place found") { onScreen(found); found.childCount == 1 }
        tap(found.getChildAt(0).findViewById<android.view.View>(R.id.adress_item))
        // Picking a row finishes the search screen at once, with its result set.
        assertTrue(search.isFinishing)
        // Hands the search's own result code and intent to the picker, as the system would.
        shadowOf(choose).receiveResult(searchIntent, shadowOf(search).resultCode, shadowOf(search).resultIntent)

        // the picker lists the place first among those around it and returns it
        val around = choose.findViewById<RecyclerView>(R.id.mAddressGoodsRv)
        Wait.until("the places around it") { onScreen(around); around.childCount > 0 }
        tap(choose.findViewById<HeaderBar>(R.id.mHeaderBar).getRightTextView())
        // The header's right text confirms the choice and sets RESULT_OK.
        assertEquals(Activity.RESULT_OK, shadowOf(choose).resultCode)
        shadowOf(add).receiveResult(chooseIntent, Activity.RESULT_OK, shadowOf(choose).resultIntent)
        // The stored address splits into province, city and district, joined by two spaces, while
        // the rest, "文三路90号", goes to the detail field.
        assertEquals("浙江省  杭州市  西湖区", area.getRightValueText())
        assertEquals("文三路90号", form!!.requireView().findViewById<EditText>(R.id.adress_detail).text.toString())
    }
}
