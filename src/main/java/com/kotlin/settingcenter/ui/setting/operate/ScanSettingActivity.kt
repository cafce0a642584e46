/*
 * Edits the company's scan settings. On start it fetches the operation setting from the server and
 * shows its "T"/"F" flags and mode codes as switches and subtitles. It opens two child screens
 * that return the unit mode and the add-goods mode as activity results. Three switches write
 * straight to BaseConstant and never reach the server. Leaving by either back route copies the
 * switches into operationSetting and POSTs four fields to the same path; the POST reply then
 * closes the screen and posts a ScanButtonEvent.
 */
package com.kotlin.settingcenter.ui.setting.operate

import android.content.Intent
import android.os.Bundle
import com.kotlin.base.common.AppSettings
import com.kotlin.base.common.BaseConstant
import com.kotlin.base.data.bus.ScanButtonEvent
import com.kotlin.base.data.protocol.setting.OperationSetting
import com.kotlin.base.data.protocol.setting.SettingResultlInfo
import com.kotlin.base.data.utils.HttpBusinessConstant
import com.kotlin.base.ext.setClickAction
import com.kotlin.base.ext.setDrawableResources
import com.kotlin.base.rx.bus.Bus
import com.kotlin.base.utils.JsonUtils
import com.kotlin.base.utils.SettingManager
import com.kotlin.base.widgets.itemview.CommonTextItemView
import com.kotlin.base.widgets.toolbar.HeaderBar
import com.kotlin.settingcenter.R
import com.kotlin.altaria.data.protocol.SettingInfoKeys
import com.kotlin.altaria.data.protocol.SettingInfoReq
import com.kotlin.altaria.injection.component.SettingComponent
import com.kotlin.settingcenter.ui.setting.base.BaseSettingInfoDarkThemeActivity
import org.jetbrains.anko.startActivityForResult

/**
 * @Describe 扫码设置
 */
class ScanSettingActivity : BaseSettingInfoDarkThemeActivity() {
    /**
     * Holds the setting received from the server. It is replaced by every fetch or save result and
     * passed as JSON to both child screens.
     */
    var operationSetting: OperationSetting? = OperationSetting()

    companion object {
        // Request codes that tell the child screens' results apart in onActivityResult.
        const val REQUEST_UNIT_MODE = 102//返回 - 本地单位模式
        const val REQUEST_ADD_GOODS_MODE = 101//返回 - 扫码新增商品模式
    }

    private val tabBar: HeaderBar by lazy { findViewById(R.id.tabBar) as HeaderBar }//顶部bar
    private val scanUnitModeView: CommonTextItemView by lazy { findViewById<CommonTextItemView>(R.id.ctivScanUnitMode) }//扫码单位模式
    private val scanAddGoodsModeView: CommonTextItemView by lazy { findViewById<CommonTextItemView>(R.id.ctivScanAddGoodsMode) }//扫码新增商品模式
    private val scanAddGoodsDefaultAmountView: CommonTextItemView by lazy { findViewById<CommonTextItemView>(R.id.ctivScanAddGoodsDefaultAmount) }//扫码新增商品数量默认为1
    private val pdaScanCumSumView: CommonTextItemView by lazy { findViewById<CommonTextItemView>(R.id.ctivPDAScanCumSum) }//外接设备扫码自动累计
    private val showScanButtonView: CommonTextItemView by lazy { findViewById<CommonTextItemView>(R.id.showScanButton) }//摄像头扫码图标
    private val cameraScanPromptToneView: CommonTextItemView by lazy { findViewById<CommonTextItemView>(R.id.ctivCameraScanPromptTone) }//摄像头扫码提示音
    private val continuousSweepCodeView: CommonTextItemView by lazy { findViewById<CommonTextItemView>(R.id.continuousSweepCode) }//连续拍摄扫码
    /**
     * Drives the add-goods subtitle. It falls back to quick mode when the fetched setting has no
     * addGoodsMode.
     */
    var scanAddGoodsMode: Int = HttpBusinessConstant.SCAN_ADD_GOODS_MODE_QUICKLY//扫码新增商品模式（默认快速新增）

    override fun initDataAfterViews() {
        // The reply arrives in onSettingResult with method "GET", which fills the switches and
        // subtitles.
        presenter.fetchSetting("web/config-srv/v0/company/operation")
    }

    override fun injectSettingComponent(mSettingComponent: SettingComponent) {
        mSettingComponent.injectScanSettingActivity(this@ScanSettingActivity)
    }

    override fun getLayoutResId(): Int {
        return R.layout.activity_scan_setting
    }

    override fun initPreViews(savedInstanceState: Bundle?) {
        super.initPreViews(savedInstanceState)
        // The header back arrow saves instead of finishing; the screen closes only when the save
        // reply arrives.
        tabBar.getLeftView().setClickAction {
            saveSetting()
        }
        // The explain icon on this label opens a tip dialog, which is built on the first tap and
        // reused afterwards.
        scanAddGoodsDefaultAmountView.getMLabelTv()?.setDrawableResources(null, null, R.drawable.icon_explain, null)
        scanAddGoodsDefaultAmountView.getMLabelTv()?.setOnClickListener {
            if (addGoodsDefaultAmountTipDialog == null) {
                addGoodsDefaultAmountTipDialog = ScanAddGoodsDefaultAmountTipDialog(this@ScanSettingActivity).apply {
                    setPopupWindowFullScreen(true)
                    setBlurBackgroundEnable(false)
                    setOutSideDismiss(false)
                }
            }
            addGoodsDefaultAmountTipDialog?.showPopupWindow()
        }
        scanUnitModeView.setOnClickListener {
            // The current setting goes out as JSON under "OperationSetting"; the child returns its
            // choice as an int extra handled in onActivityResult.
            startActivityForResult<ScanUnitModeActivity>(REQUEST_UNIT_MODE, "OperationSetting" to JsonUtils.toJson(operationSetting))
        }
        scanAddGoodsModeView.setOnClickListener {
            startActivityForResult<ScanAddGoodsModeSettingActivity>(REQUEST_ADD_GOODS_MODE, "OperationSetting" to JsonUtils.toJson(operationSetting))
        }
        // These three switches are local only: each toggle is written to BaseConstant at once, and
        // none of them is in the saved server payload.
        showScanButtonView.setSwitchButtonOpen(BaseConstant.isShowScanButton)
        showScanButtonView.setOnCheckedChangeListener { _, isChecked ->
            BaseConstant.setShowScanButton(isChecked)
        }
        pdaScanCumSumView.setSwitchButtonOpen(BaseConstant.isPdaScanCumSum())
        pdaScanCumSumView.setOnCheckedChangeListener { _, isChecked ->
            BaseConstant.setPdaScanCumSum(isChecked)
        }
        cameraScanPromptToneView.setSwitchButtonOpen(BaseConstant.isCameraScanPromptToneEnabled())
        cameraScanPromptToneView.setOnCheckedChangeListener { _, isChecked ->
            BaseConstant.setCameraScanPromptTone(isChecked)
        }
    }

    //更新数据
    fun updateSettingFromViews() {
        // Switch states map to the server's "T"/"F" strings; for example, an open
        // continuous-shooting switch sets continuousSweepCode to "T".
        val continuousSweepCode = continuousSweepCodeView.isSwitchButtonOpen()//连续拍摄扫码（走默认）
        val scanOrder = scanAddGoodsDefaultAmountView.isSwitchButtonOpen()//扫码商品 - 数量默认为1
        pdaScanCumSumView.isSwitchButtonOpen()
        operationSetting?.continuousSweepCode = if (continuousSweepCode) "T" else "F"
        operationSetting?.isScanOrder = if (scanOrder) "T" else "F"
        // The local continuousSweepCode flag follows the continuous-shooting switch.
        AppSettings.continuousSweepCode = continuousSweepCode
    }

    //保存
    private fun saveSetting() {
        // Runs first so the current switch states are in operationSetting before the payload is
        // built.
        updateSettingFromViews()
        // Starts from an object with every field null and copies in only the four scan fields, so
        // the payload sets nothing else.
        val setting = OperationSetting().setAllFieldsNull().also {
            it.continuousSweepCode = operationSetting?.continuousSweepCode//连续拍摄扫码
            it.isScanOrder = operationSetting?.isScanOrder//扫码商品 - 数量默认为1
            it.addGoodsMode = operationSetting?.addGoodsMode//扫码新增商品模式
            it.barcodeForUnit = operationSetting?.barcodeForUnit//扫码单位模式
        }
        // The POST reply comes back to onSettingResult, which calls onSaveFinished.
        presenter.saveSetting("web/config-srv/v0/company/operation", SettingInfoReq(key = SettingInfoKeys.operationSetting, value = JsonUtils.toJson(setting)))
    }

    //完成
    private fun onSaveFinished() {
        finish()
        // Emitted on the bus after the POST reply has closed this screen.
        Bus.post(ScanButtonEvent())
    }

    /**
     * Replaces the default back behaviour: the screen stays open until the save reply arrives.
     */
    override fun onBackPressed() {
        saveSetting()//保存后返回
    }

    var addGoodsDefaultAmountTipDialog: ScanAddGoodsDefaultAmountTipDialog? = null

    //更新数据
    override fun onSettingResult(method: String?, path: String, settingResultlInfo: SettingResultlInfo) {
        // The result replaces operationSetting for both GET and POST, so later edits work on what
        // the server returned.
        operationSetting = settingResultlInfo.operationSetting
        when (path) {
            "web/config-srv/v0/company/operation" -> {
                when (method) {
                    "GET" -> {
                        // Falls back to quick mode when addGoodsMode is missing, matching the
                        // field's initial value.
                        scanAddGoodsMode = operationSetting?.addGoodsMode ?: HttpBusinessConstant.SCAN_ADD_GOODS_MODE_QUICKLY
                        refreshSwitches()
                    }
                    "POST" -> onSaveFinished()
                }
                // Runs after both GET and POST replies on this path.
                SettingManager.refreshSettings()
            }
        }
    }


    //更新
    fun refreshSwitches() {
        // Only the exact string "T" counts as on; null or any other value leaves the switch off.
        val swc = operationSetting?.continuousSweepCode == "T"//连续拍摄扫码
        val sod = operationSetting?.isScanOrder == "T"//扫码商品 - 数量默认为1
        continuousSweepCodeView.setSwitchButtonOpen(swc)
        scanAddGoodsDefaultAmountView.setSwitchButtonOpen(sod)
        updateAddGoodsModeSubtitle()
        updateUnitModeSubtitle()
    }

    //更新子标题
    fun updateAddGoodsModeSubtitle() {
        // A code other than the two known modes leaves the subtitle unchanged;
        // updateUnitModeSubtitle behaves the same way.
        when (scanAddGoodsMode) {
            HttpBusinessConstant.SCAN_ADD_GOODS_MODE_QUICKLY -> {
                scanAddGoodsModeView.setSubTitleText("快速新增")
            }
            HttpBusinessConstant.SCAN_ADD_GOODS_MODE_COMPLETELY -> {
                scanAddGoodsModeView.setSubTitleText("完整新增")
            }
        }
    }

    //更新
    private fun updateUnitModeSubtitle() {
        when (operationSetting?.barcodeForUnit) {
            HttpBusinessConstant.SCAN_UNIT_MODE_BARCODE -> {//条码对应单位
                scanUnitModeView.setSubTitleText("条码对应单位")
            }
            HttpBusinessConstant.SCAN_UNIT_MODE_DEFAULT_SALE -> {//默认销售单位
                scanUnitModeView.setSubTitleText("默认销售单位")
            }
        }
    }

    //返回
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Results other than RESULT_OK leave the setting and subtitles untouched.
        when (requestCode) {
            REQUEST_UNIT_MODE -> {
                if (RESULT_OK == resultCode) {
                    // If the Intent or the extra is missing, the barcode unit mode is used.
                    operationSetting?.barcodeForUnit = data?.getIntExtra("scanUnitMode", HttpBusinessConstant.SCAN_UNIT_MODE_BARCODE) ?: HttpBusinessConstant.SCAN_UNIT_MODE_BARCODE
                    updateUnitModeSubtitle()
                }
            }
            REQUEST_ADD_GOODS_MODE -> {
                if (RESULT_OK == resultCode) {
                    // Without the extra the current mode is kept. The value is also written into
                    // operationSetting so the next save sends it.
                    scanAddGoodsMode = data?.getIntExtra("scanAddGoodsMode", scanAddGoodsMode) ?: scanAddGoodsMode
                    operationSetting?.addGoodsMode = scanAddGoodsMode
                    updateAddGoodsModeSubtitle()
                }
            }
        }
    }
}
