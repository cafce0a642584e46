/*
 * Shows and edits the company's barcode generation settings. After the views are set up, the
 * presenter loads the barcode config, and onBarcodeResult reads the auto-barcode flag from its
 * printSetting JSON into the switch. Each onResume reloads the index info, shown as the store code
 * and the starting number. Toggling the switch sends the new flag through saveBarcodeItem, whose
 * reply comes back to onBarcodeResult under the save path.
 */
package com.kotlin.settingcenter.ui.setting.goodsproerty

import android.os.Bundle
import android.widget.Button
import com.kotlin.base.ext.showContextToast
import com.kotlin.base.utils.JsonUtils
import com.kotlin.base.widgets.itemview.CommonTextItemView
import com.kotlin.base.widgets.toolbar.HeaderBar
import com.kotlin.settingcenter.R
import com.kotlin.altaria.data.protocol.BarcodeIndexInfo
import com.kotlin.altaria.data.protocol.BarcodeItem
import com.kotlin.altaria.data.protocol.BarcodeItemSaveReq
import com.kotlin.altaria.data.protocol.goods.GoodsConfig
import com.kotlin.altaria.injection.component.SettingComponent
import com.kotlin.settingcenter.ui.setting.base.BaseGoodsSettingDarkThemeActivity
import org.jetbrains.anko.startActivity

class BarCodeCreateRuleActivity : BaseGoodsSettingDarkThemeActivity() {


    private val saveButton: Button by lazy { findViewById<Button>(R.id.mSaveBtn) }

    private val startCodeView: CommonTextItemView by lazy { findViewById<CommonTextItemView>(R.id.start_code) }

    private val storeCodeView: CommonTextItemView by lazy { findViewById<CommonTextItemView>(R.id.store_code) }

    private val countryCodeView: CommonTextItemView by lazy { findViewById<CommonTextItemView>(R.id.country_code) }

    private val barcodeTypeView: CommonTextItemView by lazy { findViewById<CommonTextItemView>(R.id.barcode_type) }

    private val isOpenView: CommonTextItemView by lazy { findViewById<CommonTextItemView>(R.id.isOpen) }

    private val tabBar3: HeaderBar by lazy { findViewById<HeaderBar>(R.id.tabBar) }

    /**
     * Last known auto-barcode flag. It is false until the server config arrives and is updated
     * before each save, so the switch listener can tell user changes from state that was just
     * loaded.
     */
    private var autoBarCodeOpen = false

    override fun onBarcodeIndex(path: String, info: BarcodeIndexInfo) {
        storeCodeView.setRightText(info.companyIdLastFour)

        startCodeView.setRightText(info.index.toString())
    }

    override fun onBarcodeResult(path: String, result: BarcodeItem) {
        // Results are told apart by request path: the load path updates the switch, and the save
        // path only confirms.
        when (path) {
            "web/config-srv/v0/company/barcode" -> {
                result.printSetting?.let {
                    val printSetting = JsonUtils.toMap(it)
                    // Any value other than "T", including a missing key, counts as off.
                    autoBarCodeOpen = printSetting["autoBarCode"] == "T"
                    // The field is set before the switch, so if this call fires the change
                    // listener, the listener sees equal states and returns without saving.
                    isOpenView.setSwitchButtonOpen(autoBarCodeOpen)
                }
            }
            "web/config-srv/v0/company/saveBarcode" -> {
                showContextToast("修改成功")
            }
        }
    }

    override fun initPreViews(savedInstanceState: Bundle?) {
        saveButton.setOnClickListener {
            // Only opens BarCodeCreateActivity; nothing is saved here.
            startActivity<BarCodeCreateActivity>()
        }
        isOpenView.setOnCheckedChangeListener { _, isChecked ->
            // Ignore callbacks that only reflect the state already loaded from the server
            if (isChecked == autoBarCodeOpen) {
                return@setOnCheckedChangeListener
            }
            // Updated before the request is sent, so the field follows the switch even if the save
            // fails.
            autoBarCodeOpen = isChecked
            // Only the autoBarCode key is sent, as "T" for on or "F" for off, serialized into the
            // request's value.
            var map = mutableMapOf<String, Any?>(
                "autoBarCode" to if (isChecked) {"T"} else {"F"}
            )
            var req =
                BarcodeItemSaveReq(value = JsonUtils.toJson(map))
            presenter.saveBarcodeItem("web/config-srv/v0/company/saveBarcode", req)
        }
    }

    override fun onResume() {
        super.onResume()
        // Reloaded on every resume rather than once, so returning from another screen refreshes
        // the store code and start index.
        presenter.loadBarcodeIndexInfo("web/goods-srv/v1/GoodsBarcode/GetBarcodeIndex")
    }

    override fun setupComponent(mSettingComponent: SettingComponent) {
        mSettingComponent.injectBarCodeCreateRuleActivity(this)
    }

    override fun initDataAfterViews() {
        presenter.loadBarcodeItem("web/config-srv/v0/company/barcode")
    }

    override fun commonGetGoodsConfig(path: String, goodsConfig: GoodsConfig) {
    }

    override fun getLayoutResId() = R.layout.activity_barcode_create_rule
}
