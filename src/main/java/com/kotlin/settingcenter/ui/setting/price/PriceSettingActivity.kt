/*
 * Edits one price type and saves it through the shared presenter. initPreData reads the
 * PriceTypeBean passed in the intent. initPreViews fills the enable switch, default selector and
 * name field from it, and the enable switch locks or unlocks the other two fields. On save the
 * presenter posts a new bean, and onPriceTypeResult returns RESULT_OK and closes the screen so the
 * caller can reload.
 */
package com.kotlin.settingcenter.ui.setting.price

import android.app.Activity
import android.os.Bundle
import android.view.View
import android.widget.Button
import com.kotlin.base.data.protocol.goods.PriceTypeBean
import com.kotlin.base.data.protocol.setting.CustomFieidListInfo
import com.kotlin.base.ext.showContextToast
import com.kotlin.base.widgets.itemview.CommonMultTextSingleSelectItemView
import com.kotlin.base.widgets.itemview.CommonTextItemView
import com.kotlin.base.widgets.toolbar.HeaderBar
import com.kotlin.settingcenter.R
import com.kotlin.altaria.data.protocol.goods.GoodsConfig
import com.kotlin.altaria.injection.component.SettingComponent
import com.kotlin.settingcenter.ui.setting.base.BaseGoodsSettingDarkThemeActivity
import com.suke.widget.SwitchButton
import constants.BundleKeys

class PriceSettingActivity : BaseGoodsSettingDarkThemeActivity() {
    private val saveButton by lazy { findViewById<Button>(R.id.mSaveBtn) }
    private val defaultPriceItem by lazy { findViewById<CommonMultTextSingleSelectItemView>(R.id.mDefaultPriceItem) }
    private val priceNameItem by lazy { findViewById<CommonTextItemView>(R.id.mPriceName) }
    private val enableItem by lazy { findViewById<CommonTextItemView>(R.id.enableItem) }
    private val tabBar by lazy { findViewById<HeaderBar>(R.id.tabBar) }
    /**
     * Null until initPreData reads the intent extra, and it stays null if the extra is missing or
     * the intent is null.
     */
    var priceType: PriceTypeBean? = null

    /**
     * An empty or null name only shows a toast. A save is sent only when priceType and its
     * priceIndex are both non-null. The bean sent is built from the current widget states and the
     * original priceIndex, not from the fields held in priceType.
     */
    private fun onSaveClick(v: View) {
        if (priceNameItem.getRightValueText().isNullOrEmpty()) {
            showContextToast("价格名称不能为空")
        } else {
            priceType?.apply {
                priceIndex?.let {
                    presenter.savePriceType(
                        "web/goods-srv/v1/Config/SavePriceType",
                        PriceTypeBean(enableItem.isSwitchButtonOpen(), defaultPriceItem.isSelect,
                            priceType?.priceIndex, priceNameItem.getRightValueText()))
                }
            }
        }
    }

    override fun commonGetGoodsConfig(path: String, goodsConfig: GoodsConfig) {

    }
    override fun onCommonCustomFieidListResult(path: String, customFieidList: CustomFieidListInfo) {

    }

    /**
     * The saved bean is ignored. Returning RESULT_OK and finishing is what makes the list screen
     * reload.
     */
    override fun onPriceTypeResult(path: String, priceTypeBean: PriceTypeBean) {
        setResult(Activity.RESULT_OK)
        finish()

    }

    /**
     * Controls only the name editor and the default switch. The enable switch itself is always
     * left editable so the user can turn the other two back on.
     */
    private fun setFieldsEnabled(enable: Boolean) {
        priceNameItem.getRightEditView()?.isEnabled = enable
        defaultPriceItem.mSwitchButton?.isEnabled = enable
    }

    /**
     * The fields start locked whatever the bound data says. When priceType is null nothing is
     * bound and the save button gets no listener, so tapping it does nothing.
     */
    override fun initPreViews(savedInstanceState: Bundle?) {
        setFieldsEnabled(false)
        enableItem.setOnCheckedChangeListener { button, isChecked ->
            onEnableCheckedChanged(button, isChecked)
        }
        priceType?.let {
            bindPriceType(it)
            saveButton.setOnClickListener { onSaveClick(it) }
        }
    }

    private fun onEnableCheckedChanged(button: SwitchButton, isChecked: Boolean) {
        setFieldsEnabled(isChecked)
    }

    /**
     * Each field is set only when its value is non-null, so missing values keep the layout's
     * defaults.
     */
    private fun bindPriceType(it: PriceTypeBean) {
        it.enabled?.let {
            enableItem.setCurrentSelect(it)
        }

        it.isDefault?.let {
            defaultPriceItem.setCurrentSelect(it)
        }
        it.priceName?.let {
            priceNameItem.setRightText(it)
        }
    }

    private fun isNewPriceType() = priceType?.priceTypeId == null

    override fun setupComponent(mSettingComponent: SettingComponent) {
        mSettingComponent.injectPriceSettingActivity(this)
    }

    /**
     * The cast is nullable, so a missing extra gives null rather than an exception.
     */
    override fun initPreData(savedInstanceState: Bundle?) {
        priceType = intent?.getSerializableExtra(BundleKeys.priceTypeKey()) as PriceTypeBean?
    }

    override fun getLayoutResId(): Int {
        return R.layout.activity_price_setting
    }
}
