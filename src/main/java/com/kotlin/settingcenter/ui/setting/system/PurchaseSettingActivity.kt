/*
 * Shows two procurement on/off switches, loads their values from the server and writes them back
 * when the screen is left. The server stores each flag as the string "T" or "F". showSetting turns
 * these into switch states and copies them into AppSettings, and applySwitchesToSetting turns the
 * switches back into strings before saving. Fetch, save and close follow the same order as the
 * price-decimal screen, with responses told apart by request path.
 */
package com.kotlin.settingcenter.ui.setting.system

import android.app.Activity
import android.os.Bundle
import androidx.appcompat.widget.SwitchCompat
import com.kotlin.base.common.AppSettings
import com.kotlin.base.data.protocol.setting.ProcurementSetting
import com.kotlin.base.data.protocol.setting.SettingResultlInfo
import com.kotlin.base.ext.setClickAction
import com.kotlin.base.utils.JsonUtils
import com.kotlin.base.widgets.toolbar.HeaderBar
import com.kotlin.settingcenter.R
import com.kotlin.altaria.data.protocol.SettingInfoKeys
import com.kotlin.altaria.data.protocol.SettingInfoReq
import com.kotlin.altaria.injection.component.SettingComponent
import com.kotlin.settingcenter.ui.setting.base.BaseSettingInfoDarkThemeActivity

class PurchaseSettingActivity : BaseSettingInfoDarkThemeActivity() {
    override fun injectSettingComponent(mSettingComponent: SettingComponent) {
        mSettingComponent.injectPurchaseSettingActivity(this)
    }

    override fun getLayoutResId() = R.layout.activity_purchase_setting

    override fun initPreViews(savedInstanceState: Bundle?) {
        //设置返回按钮
        getTitleBar()?.let {
            if (it is HeaderBar) {
                it.getLeftView()?.setClickAction {
                    saveSetting()
                }
            }
        }
    }

    override fun initDataAfterViews() {
        presenter.fetchSetting("web/config-srv/v0/company/system-procurement")
    }

    var procurementSetting: ProcurementSetting? = null

    private fun saveSetting() {
        // If nothing was loaded, the screen closes with no request and no result code.
        if (procurementSetting == null) return finish()
        // The switch states are written into the loaded object before serializing, so the JSON
        // carries the user's edits and keeps all other fields as they were loaded.
        applySwitchesToSetting()

        val req = SettingInfoReq(
            key = SettingInfoKeys.procurementSetting,
            value = JsonUtils.toJson(procurementSetting)
        )

        presenter.saveSetting(path = "web/config-srv/v0/company/system", param = req)
    }

    private fun finishWithOk() {
        setResult(Activity.RESULT_OK)
        finish()
    }

    override fun onSettingResult(method: String?, path: String, result: SettingResultlInfo) {
        // Stored for both paths, so the save response also replaces the field.
        procurementSetting = result.procurementSetting

        if (path == "web/config-srv/v0/company/system-procurement") {
            showSetting(result.procurementSetting)
        } else if (path == "web/config-srv/v0/company/system") {
            finishWithOk()
        }
    }

    override fun onBackPressed() {
        saveSetting()
    }

    private val orderInStepLibrarySwitch: SwitchCompat by lazy { findViewById<SwitchCompat>(R.id.switchViewOrderInStepLibrary) }
    private val priorityLastQuoteSwitch: SwitchCompat by lazy { findViewById<SwitchCompat>(R.id.switchViewPriorityLastQuote) }

    private val tabBar: HeaderBar by lazy { findViewById<HeaderBar>(R.id.tabBar) }

    fun applySwitchesToSetting() {
        val orderInStep = orderInStepLibrarySwitch.isChecked
        val priorityLastQuote = priorityLastQuoteSwitch.isChecked

        // Only "T" or "F" is ever written; the safe call skips the write when no setting is held.
        procurementSetting?.orderInStepLibrary = if (orderInStep) "T" else "F"
        procurementSetting?.priorityLastQuote = if (priorityLastQuote) "T" else "F"
    }

    fun showSetting(it: ProcurementSetting?) {
        // Any value other than "T" shows as off, including "F", null or a null setting: for
        // example, "F" gives false.
        val orderInStep = it?.orderInStepLibrary == "T"
        val priorityLastQuote = it?.priorityLastQuote  == "T"

        orderInStepLibrarySwitch.isChecked = orderInStep
        priorityLastQuoteSwitch.isChecked = priorityLastQuote

        // 同步更新全局单例配置
        AppSettings.apply {
            orderInStepLibrary = orderInStep
            purchasePriorityLastQuote = priorityLastQuote
        }
    }
}
