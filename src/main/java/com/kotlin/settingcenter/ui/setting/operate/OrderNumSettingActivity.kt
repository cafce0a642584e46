/*
 * Lets the user pick one order-number type and returns the pick to the caller. The incoming key
 * under "OrderNumSetting" preselects the matching row. Leaving through the title-bar back view or
 * the back key puts the currently bound selection into the result under the same key.
 */
package com.kotlin.settingcenter.ui.setting.operate

import android.content.Intent
import android.os.Bundle
import com.kotlin.base.data.protocol.setting.OrderNumType
import com.kotlin.base.ext.setClickAction
import com.kotlin.base.widgets.itemview.BaseSelectEventItemView
import com.kotlin.base.widgets.itemview.CommonMultSelectItemView
import com.kotlin.base.widgets.toolbar.HeaderBar
import com.kotlin.settingcenter.R
import com.kotlin.altaria.injection.component.SettingComponent
import com.kotlin.settingcenter.ui.setting.base.BaseSettingInfoDarkThemeActivity

class OrderNumSettingActivity : BaseSettingInfoDarkThemeActivity() {

    private val initOrderItem by lazy { findViewById<CommonMultSelectItemView>(R.id.initOrder) }
    private val oneItem by lazy { findViewById<CommonMultSelectItemView>(R.id.one) }
    private val zeroItem by lazy { findViewById<CommonMultSelectItemView>(R.id.zero) }
    private val tabBar by lazy { findViewById<HeaderBar>(R.id.tabBar) }

    override fun getLayoutResId() = R.layout.activity_order_num_setting

    override fun injectSettingComponent(mSettingComponent: SettingComponent) {
        mSettingComponent.injectOrderNumSettingActivity(this)
    }

    override fun initPreViews(savedInstanceState: Bundle?) {
        val orderNum = intent?.getStringExtra("OrderNumSetting")
        // An unknown or missing key selects no row.
        when (orderNum) {
            OrderNumType.zero.key -> zeroItem.setCurrentSelect()
            OrderNumType.one.key -> oneItem.setCurrentSelect()
            OrderNumType.initOrder.key -> initOrderItem.setCurrentSelect()
        }

        (getTitleBar() as? HeaderBar)?.getLeftView()?.setClickAction {
            finishWithResult()
            finish()
        }
    }

    override fun onBackPressed() {
        finishWithResult()
        super.onBackPressed()
    }

    /**
     * Always reports RESULT_OK; if nothing is bound, the extra is null and the caller keeps its
     * old value. It runs before finish or super.onBackPressed so the result is set while the
     * activity is still finishing normally.
     */
    private fun finishWithResult() {
        val intent = Intent()
        val value = BaseSelectEventItemView.selectionStore.boundObject
        intent.putExtra("OrderNumSetting", value?.toString())
        setResult(RESULT_OK, intent)
    }
}
