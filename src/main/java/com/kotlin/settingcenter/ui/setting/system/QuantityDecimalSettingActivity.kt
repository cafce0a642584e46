/*
 * Lets the user pick how many decimal places quantities show, from zero to four, and stores the
 * choice as a company setting. After the views are set up, the presenter fetches the current
 * value, and onSettingResult marks the matching option. Leaving by back press or by the header's
 * left view saves the chosen value under the quantity decimal key. The screen closes with
 * RESULT_OK only once the save result comes back.
 */
package com.kotlin.settingcenter.ui.setting.system

import android.app.Activity
import android.os.Bundle
import com.kotlin.base.data.protocol.setting.DecimalType
import com.kotlin.base.data.protocol.setting.QuantityDecimalSetting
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

/**
 * 数量小数位数设置
 */
class QuantityDecimalSettingActivity : BaseSettingInfoDarkThemeActivity() {
    /**
     * There is one option view per decimal count. showSelectedDecimal marks one of them, and
     * saveSetting reads the current choice back.
     */
    private val fourView by lazy { findViewById<CommonMultTextSingleSelectItemView>(R.id.four) }
    private val threeView by lazy { findViewById<CommonMultTextSingleSelectItemView>(R.id.three) }
    private val twoView by lazy { findViewById<CommonMultTextSingleSelectItemView>(R.id.two) }
    private val oneView by lazy { findViewById<CommonMultTextSingleSelectItemView>(R.id.one) }
    private val zeroView by lazy { findViewById<CommonMultTextSingleSelectItemView>(R.id.zero) }

    /**
     * This stays null until the fetch result arrives. onSettingResult overwrites it on both fetch
     * and save results.
     */
    var quantityDecimalSetting: QuantityDecimalSetting? = null

    private val tabBar by lazy { findViewById<HeaderBar>(R.id.tabBar) }

    override fun injectSettingComponent(mSettingComponent: SettingComponent) {
        mSettingComponent.injectQuantityDecimalSettingActivity(this)
    }

    /**
     * The header's left view saves the setting rather than closing the screen directly, the same
     * as onBackPressed.
     */
    override fun initPreViews(savedInstanceState: Bundle?) {
        (getTitleBar() as? HeaderBar)?.getLeftView()?.setClickAction { saveSetting() }
    }

    override fun initDataAfterViews() {
        presenter.fetchSetting("web/config-srv/v0/company/system-quantity-decimal")
    }

    /**
     * super is not called, so pressing back never finishes the screen directly. Finishing waits
     * for the outcome of saveSetting.
     */
    override fun onBackPressed() {
        saveSetting()
    }


    private fun saveSetting() {
        // Nothing has been loaded yet, so there is nothing to update, and the screen just closes
        // without sending a request.
        if (quantityDecimalSetting == null) return finish()
        // The selection is read from the item view's companion and cast to String. It replaces
        // decimal before the whole object is serialized to JSON as the setting value.
        quantityDecimalSetting?.decimal = CommonMultTextSingleSelectItemView.getBoundObject() as String
        presenter.saveSetting(
            "web/config-srv/v0/company/system",
            SettingInfoReq(null, SettingInfoKeys.quantityDecimalSetting, JsonUtils.toJson(quantityDecimalSetting))
        )
    }

    override fun onSettingResult(method: String?, path: String, settingResultlInfo: SettingResultlInfo) {
        quantityDecimalSetting = settingResultlInfo.quantityDecimalSetting

        // The path tells a fetch result from a save result. A fetch marks the stored value, and a
        // save closes the screen.
        if (path == "web/config-srv/v0/company/system-quantity-decimal") {
            showSelectedDecimal(settingResultlInfo.quantityDecimalSetting)
        } else if (path == "web/config-srv/v0/company/system") {
            finishSuccessfully()
        }
    }

    private fun finishSuccessfully() {
        setResult(Activity.RESULT_OK)
        finish()
    }

    /**
     * 界面显示选中的小数位数
     */
    fun showSelectedDecimal(quantityDecimalSetting: QuantityDecimalSetting?) {
        // This needs a non-null setting. A decimal that matches none of the five keys leaves every
        // option unmarked.
        val selectedValue = quantityDecimalSetting!!.decimal
        if (selectedValue == DecimalType.ZERO.key) {
            zeroView.setCurrentSelect()
        } else if (selectedValue == DecimalType.ONE.key) {
            oneView.setCurrentSelect()
        } else if (selectedValue == DecimalType.TWO.key) {
            twoView.setCurrentSelect()
        } else if (selectedValue == DecimalType.THREE.key) {
            threeView.setCurrentSelect()
        } else if (selectedValue == DecimalType.FOUR.key) {
            fourView.setCurrentSelect()
        }

    }

    override fun getLayoutResId(): Int {
        return R.layout.activity_quantity_decimal
    }

}
