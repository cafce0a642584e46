/*
 * Lets the user choose how many decimal places prices use, loading the current choice from the
 * server and saving it when the screen is left. Once views exist, initDataAfterViews asks the
 * presenter for the setting. onSettingResult stores the returned object and, for the fetch path,
 * selects the matching item view. The header's left button and system back both call saveSetting,
 * which serializes the stored object to JSON and posts it; the save response then closes the
 * screen with RESULT_OK.
 */
package com.kotlin.settingcenter.ui.setting.system

import android.app.Activity
import android.os.Bundle
import com.kotlin.base.data.protocol.setting.DecimalType
import com.kotlin.base.data.protocol.setting.PriceDecimalSetting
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

class PriceDecimalSettingActivity : BaseSettingInfoDarkThemeActivity() {
    override fun injectSettingComponent(mSettingComponent: SettingComponent) {
        mSettingComponent.injectPriceDecimalSettingActivity(this)
    }

    override fun getLayoutResId() = R.layout.activity_price_decimal

    override fun initPreViews(savedInstanceState: Bundle?) {
        //设置返回按钮
        getTitleBar()?.let {
            if (it is HeaderBar) {
                // The header button and system back share this save path, so leaving always goes
                // through saveSetting.
                it.getLeftView()?.setClickAction {
                    saveSetting()
                }
            }
        }
    }

    override fun initDataAfterViews() {
        presenter.fetchSetting("web/config-srv/v0/company/system-price-decimal")
    }

    /**
     * Null until the first result arrives; saveSetting reads null as "nothing loaded".
     */
    var priceDecimalSetting: PriceDecimalSetting? = null

    private fun finishWithOk() {
        setResult(Activity.RESULT_OK)
        finish()
    }

    private fun saveSetting() {
        // With nothing loaded there is no object to update, so the screen closes at once, sends no
        // request and sets no result code.
        if (priceDecimalSetting == null) return finish()
        // The value is read from the class, not from one of the item views.
        priceDecimalSetting?.decimal = CommonMultTextSingleSelectItemView.getBoundObject() as String?
        val req = SettingInfoReq(
            key = SettingInfoKeys.priceDecimalSetting,
            value = JsonUtils.toJson(priceDecimalSetting)
        )

        // Saving uses a different path than fetching, which is how onSettingResult tells the two
        // responses apart.
        presenter.saveSetting(path = "web/config-srv/v0/company/system", param = req)
    }

    override fun onSettingResult(method: String?, path: String, settingResultlInfo: SettingResultlInfo) {
        // Assigned before the path check, so the save response also replaces the field with
        // whatever object it carries.
        priceDecimalSetting = settingResultlInfo.priceDecimalSetting
        // Only the fetch path changes the selection and only the save path closes the screen; a
        // result on any other path just updates the field.
        if (path == "web/config-srv/v0/company/system-price-decimal") {
            selectDecimalView(settingResultlInfo.priceDecimalSetting)
        } else if (path == "web/config-srv/v0/company/system") {
            finishWithOk()
        }
    }

    fun selectDecimalView(it: PriceDecimalSetting?) {
        // The !! makes a null setting throw; a decimal equal to none of the five DecimalType keys
        // leaves every view as it was.
        val decimal = it!!.decimal
        when (decimal) {
            DecimalType.ZERO.key -> {
                zeroView.setCurrentSelect()
            }
            DecimalType.ONE.key -> {
                oneView.setCurrentSelect()
            }
            DecimalType.TWO.key -> {
                twoView.setCurrentSelect()
            }
            DecimalType.THREE.key -> {
                threeView.setCurrentSelect()
            }
            DecimalType.FOUR.key -> {
                fourView.setCurrentSelect()
            }
        }
    }

    /**
     * Back does not finish directly: the screen closes only when the save response arrives, or at
     * once if nothing was loaded.
     */
    override fun onBackPressed() {
        saveSetting()
    }

    /**
     * Each view is looked up on first use, which must come after the layout is set.
     */
    private val fourView: CommonMultTextSingleSelectItemView by lazy { findViewById<CommonMultTextSingleSelectItemView>(R.id.four) }
    private val threeView: CommonMultTextSingleSelectItemView by lazy { findViewById<CommonMultTextSingleSelectItemView>(R.id.three) }
    private val twoView: CommonMultTextSingleSelectItemView by lazy { findViewById<CommonMultTextSingleSelectItemView>(R.id.two) }
    private val oneView: CommonMultTextSingleSelectItemView by lazy { findViewById<CommonMultTextSingleSelectItemView>(R.id.one) }
    private val zeroView: CommonMultTextSingleSelectItemView by lazy { findViewById<CommonMultTextSingleSelectItemView>(R.id.zero) }


    private val tabBar: HeaderBar by lazy { findViewById<HeaderBar>(R.id.tabBar) }
}
