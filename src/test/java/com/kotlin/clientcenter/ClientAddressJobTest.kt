package com.kotlin.clientcenter

import android.content.Intent
import android.widget.EditText
import androidx.recyclerview.widget.RecyclerView
import app.elritor.ClientServiceImpl
import com.kotlin.base.common.BaseApplication
import com.kotlin.base.data.protocol.user.Address
import com.kotlin.clientcenter.StandInSession.await
import com.kotlin.clientcenter.adapter.ConsigneeAddressRvAdapter
import com.kotlin.clientcenter.ui.client.detail.ConsigneeAddressActivity
import com.kotlin.clientcenter.ui.client.detail.EditConsigneeAddressActivity
import com.kotlin.elritor.data.protocol.client.Client
import com.kotlin.elritor.data.respository.ClientRepository
import com.suke.widget.SwitchButton
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import testing.StandInRule
import testing.Wait
import testing.onScreen
import testing.tap

/**
 * Delivery addresses: the client detail's 收货地址 row opens ConsigneeAddressActivity with the client's
 * userId; 新增收货地址 opens EditConsigneeAddressActivity, whose save goes to the stand-in server, and the list
 * shows what was saved, the default address first.
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = BaseApplication::class)
class ClientAddressJobTest {

    private var clientId = 0L

    @get:Rule val standIn = StandInRule()

    @Before
    fun setUp() {
        clientId = ClientServiceImpl().apply { repository = ClientRepository() }
            .createClient(Client(companyName = "南街超市", mobile = "13900000003")).await().clientId!!
    }

    /** The addresses the list screen shows for the client, as the client detail opens it. */
    private fun listed(): List<Address> {
        val intent = Intent(BaseApplication.context, ConsigneeAddressActivity::class.java).putExtra("userId", clientId)
        val list = standIn.open(ConsigneeAddressActivity::class.java, intent)
        val rows = list.findViewById<RecyclerView>(R.id.rv)
        val adapter = rows.adapter as ConsigneeAddressRvAdapter
        Wait.until("the addresses") { onScreen(rows); adapter.data.isNotEmpty() }
        return adapter.data
    }

    /** 新增收货地址 on the list screen, then the editor it starts, filled in and saved. */
    private fun addFromList(name: String, street: String, makeDefault: Boolean) {
        val intent = Intent(BaseApplication.context, ConsigneeAddressActivity::class.java).putExtra("userId", clientId)
        val list = standIn.open(ConsigneeAddressActivity::class.java, intent)
        // 新增 tells the editor whether the list holds a default address: it acts once the list has loaded
        val rows = list.findViewById<RecyclerView>(R.id.rv)
        val adapter = rows.adapter as ConsigneeAddressRvAdapter
        Wait.until("the address list") { onScreen(rows); adapter.data.isNotEmpty() || adapter.emptyView != null }
        tap(list.findViewById<android.view.View>(R.id.btnAddNew))
        val next = shadowOf(list).nextStartedActivity
        assertEquals(EditConsigneeAddressActivity::class.java.name, next.component!!.className)

        val edit = standIn.open(EditConsigneeAddressActivity::class.java, next)
        fun type(id: Int, text: String) = (onScreen(edit.findViewById<EditText>(id)) as EditText).setText(text)
        type(R.id.etConsignee, name)
        type(R.id.etPhone, "13700000000")
        type(R.id.etDetailedAddress, street)
        val switch = edit.findViewById<SwitchButton>(R.id.switchDefaultAddress)
        if (switch.isEnabled && switch.isChecked != makeDefault) {
            standIn.tapOn(switch)
            Wait.until("the default switch") { switch.isChecked == makeDefault }
        }
        tap(edit.findViewById<android.view.View>(R.id.btnSave))
        Wait.until("the saved address") { edit.isFinishing }
    }

    @Test
    fun addressesAddedFromTheListAreSavedAndTheDefaultComesFirst() {
        // the first address is the default: its switch is on and can't be turned off
        addFromList("王五", "南街1号", makeDefault = false)
        assertEquals(listOf("南街1号" to true), listed().map { it.address to it.isDefault })

        // a second one made default takes the mark off the first
        addFromList("赵六", "北街2号", makeDefault = true)
        val shown = listed()
        assertEquals(listOf("北街2号" to true, "南街1号" to false), shown.map { it.address to it.isDefault })
        assertEquals(listOf(true, false), shown.map { it.isDefault })
        assertTrue(shown.all { it.userId == clientId })
    }
}
