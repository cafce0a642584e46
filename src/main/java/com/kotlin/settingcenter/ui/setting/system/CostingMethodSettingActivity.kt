/*
 * Lets the user pick one of three costing methods and saves the choice as company system config
 * when leaving. On start it fetches the current CostingMethodSetting, and onSettingResult stores
 * it and marks the matching item view. Back press or the header's left view calls
 * saveCostingMethod, which writes the chosen key into the stored setting and posts it as JSON. The
 * save path's result then finishes with RESULT_OK.
 */
package com.kotlin.settingcenter.ui.setting.system

import android.app.Activity
import android.os.Bundle

import com.kotlin.base.data.protocol.setting.CostingMethodSetting
import com.kotlin.goodscenter.data.protocol.CostLogMethod
import com.kotlin.base.data.protocol.setting.SettingResultlInfo
import com.kotlin.base.ext.setClickAction
import com.kotlin.base.utils.JsonUtils
import com.kotlin.base.widgets.itemview.CommonMultTextSingleSelectItemView
import com.kotlin.base.widgets.toolbar.HeaderBar
import com.kotlin.settingcenter.R
import com.kotlin.altaria.data.protocol.SettingInfoKeys
import com.kotlin.altaria.data.protocol.SettingInfoReq
import com.kotlin.altaria.injection.component.SettingComponent
import com.kotlin.settingcenter.ui.setting.base.BaseSettingInfoDarkThemeActivity

class CostingMethodSettingActivity : BaseSettingInfoDarkThemeActivity() {
    /**
     * Holds the setting from the latest presenter result; it stays null until the first fetch
     * returns.
     */
    var costingMethodSetting: CostingMethodSetting? = null


    private val weightedAverage: CommonMultTextSingleSelectItemView by lazy { findViewById<CommonMultTextSingleSelectItemView>(R.id.weightedAverage) }
    private val fixedCost: CommonMultTextSingleSelectItemView by lazy { findViewById<CommonMultTextSingleSelectItemView>(R.id.fixedCost) }
    private val latestPurchasePrice: CommonMultTextSingleSelectItemView by lazy { findViewById<CommonMultTextSingleSelectItemView>(R.id.latestPurchasePrice) }
    private val tabBar: HeaderBar by lazy { findViewById<HeaderBar>(R.id.tabBar) }

    private fun finishWithResult(){
        setResult(Activity.RESULT_OK)
        finish()
    }

    private fun saveCostingMethod() {
        // With no loaded setting there is nothing to save, so the screen closes without a result.
        if (costingMethodSetting == null) return finish()
        // The chosen key is read from the item view class's bound object and cast to String, so a
        // null or non-String value throws here.
        costingMethodSetting?.method = CommonMultTextSingleSelectItemView.getBoundObject() as String
        presenter.saveSetting(
            "web/config-srv/v0/company/system",
            SettingInfoReq(
                key = SettingInfoKeys.costingMethodSetting, value = JsonUtils.toJson(costingMethodSetting)
            )
        )
    }

    /**
     * Since super is not called, back does not close the screen itself; closing waits for the save
     * result in onSettingResult, or happens at once when nothing was loaded.
     */
    override fun onBackPressed() {
        saveCostingMethod()

    }

    override fun onSettingResult(method: String?, path: String, settingResultlInfo: SettingResultlInfo) {
        // Stored for both paths, so the next save sends the object the server last returned.
        costingMethodSetting = settingResultlInfo.costingMethodSetting
        if (path == "web/config-srv/v0/company/system-costing-method") {
            showSelectedMethod(settingResultlInfo.costingMethodSetting)
        }else if (path == "web/config-srv/v0/company/system") {
            //保存
            finishWithResult()
        }
    }

    fun showSelectedMethod(costingMethodSetting: CostingMethodSetting?) {
        // Needs a non-null setting; a key matching none of the three leaves every item unselected.
        val method = costingMethodSetting!!.method
        if (method == CostLogMethod.latestPurchasePrice.key) {
            latestPurchasePrice.setCurrentSelect()
        } else if (method == CostLogMethod.fixedCost.key) {
            fixedCost.setCurrentSelect()
        } else if (method == CostLogMethod.weightedAverage.key) {
            weightedAverage.setCurrentSelect()
        }
    }

    override fun getLayoutResId(): Int {
        return R.layout.activity_costing_method
    }

    override fun injectSettingComponent(mSettingComponent: SettingComponent) {
        mSettingComponent.injectCostingMethodSettingActivity(this)
    }


    override fun initPreViews(savedInstanceState: Bundle?) {


        (getTitleBar() as? HeaderBar)?.getLeftView()?.setClickAction {
            // Routes the header's left view through the same save-then-finish path as
            // onBackPressed.
            saveCostingMethod()
        }

    }

    override fun initDataAfterViews() {
        // The result arrives in onSettingResult under this same path, which selects the display
        // branch.
        presenter.fetchSetting("web/config-srv/v0/company/system-costing-method")
    }

}
