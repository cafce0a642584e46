/*
 * Lets the user choose between the barcode unit mode and the default sale unit mode, starting from
 * the value in the OperationSetting JSON passed in the intent. The current mode preselects one of
 * the two items. On leaving, the item bound in the shared selection store is matched against the
 * two views' tags, and the resulting mode goes back as the "scanUnitMode" extra with RESULT_OK.
 * Both the back arrow and system back return a result, so the caller always receives a mode.
 */
package com.kotlin.settingcenter.ui.setting.operate

import android.content.Intent
import android.os.Bundle
import android.widget.ImageView
import android.widget.LinearLayout
import com.kotlin.base.data.protocol.setting.OperationSetting
import com.kotlin.base.data.utils.HttpBusinessConstant
import com.kotlin.base.ui.activity.BaseActivity
import com.kotlin.base.utils.JsonUtils
import com.kotlin.base.widgets.itemview.BaseSelectEventItemView
import com.kotlin.base.widgets.itemview.CommonMultSelectItemView
import com.kotlin.settingcenter.R

/**
 * @Describe 扫码单位模式
 */
class ScanUnitModeActivity : BaseActivity() {

    private val barcodeUnitView: CommonMultSelectItemView by lazy { findViewById<CommonMultSelectItemView>(R.id.cmsivBarcodeUnit) }//按条码上的单位销售
    private val defaultSaleUnitView: CommonMultSelectItemView by lazy { findViewById<CommonMultSelectItemView>(R.id.cmsivDefaultSaleUnit) }//默认销售单位
    private val layoutTopView: LinearLayout by lazy { findViewById<LinearLayout>(R.id.layoutTop) }//顶部样式 - layoutTop
    private val backImageView: ImageView by lazy { findViewById<ImageView>(R.id.imgViewBack) }//返回按钮
    var scanUnitMode: Int = HttpBusinessConstant.SCAN_UNIT_MODE_BARCODE//扫码单位模式（默认条码对应单位）

    override fun initPreData(savedInstanceState: Bundle?) {
        super.initPreData(savedInstanceState)
        // If the extra cannot be parsed into a setting, the screen finishes at once.
        operationSetting = JsonUtils.fromJson(intent.getStringExtra("OperationSetting"), OperationSetting::class.java)
        if (operationSetting == null) {
            finish()
            return
        }
        scanUnitMode = operationSetting!!.barcodeForUnit!!
    }

    override fun isNavigationBarDark(): Boolean? {
        return true
    }

    override fun getLayoutResId(): Int {
        return R.layout.activity_scan_unit_mode
    }

    override fun initPreViews(savedInstanceState: Bundle?) {
        super.initPreViews(savedInstanceState)
        backImageView.setOnClickListener {
            saveUnitMode()
            // Gives the same result as system back: the chosen mode goes back with RESULT_OK, and
            // ScanSettingActivity reads it under REQUEST_UNIT_MODE.
            val it = Intent().apply { putExtra("scanUnitMode", scanUnitMode) }
            setResult(RESULT_OK, it)
            finish()
        }
        // Only the item for the current mode is marked selected; an unknown code marks neither.
        when(scanUnitMode){
            HttpBusinessConstant.SCAN_UNIT_MODE_BARCODE -> barcodeUnitView.setCurrentSelect(true)//条码对应单位
            HttpBusinessConstant.SCAN_UNIT_MODE_DEFAULT_SALE -> defaultSaleUnitView.setCurrentSelect(true)//默认销售单位
        }
    }

    override fun onBackPressed() {
        saveUnitMode()
        val it = Intent().apply { putExtra("scanUnitMode", scanUnitMode) }
        setResult(RESULT_OK, it)
        super.onBackPressed()
    }

    var operationSetting: OperationSetting? = null

    //保存
    fun saveUnitMode() {
        // The selection is read from a store shared through BaseSelectEventItemView, not from this
        // screen's views. Its bound object's string is compared with each view's tag.
        val id = BaseSelectEventItemView.selectionStore.boundObject?.toString()
        if (id == defaultSaleUnitView?.tag) {
            // If the id matches neither tag, scanUnitMode keeps the value read from the intent.
            scanUnitMode = HttpBusinessConstant.SCAN_UNIT_MODE_DEFAULT_SALE
        } else if (id == barcodeUnitView?.tag) {
            scanUnitMode = HttpBusinessConstant.SCAN_UNIT_MODE_BARCODE
        }
    }
}
