/*
 * Lets the user pick one of two scan-to-add-goods modes and save it to the company's operation
 * settings. initPreData parses the OperationSetting passed as a JSON extra and takes its current
 * mode from it. initPreViews then wires two checkboxes that behave like a radio pair and ticks the
 * box for the loaded mode. Saving writes the mode into that same object, posts the whole object,
 * refreshes settings and returns the chosen mode to the caller.
 */
package com.kotlin.settingcenter.ui.setting.operate

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import androidx.appcompat.widget.AppCompatCheckBox
import com.kotlin.base.data.protocol.setting.OperationSetting
import com.kotlin.base.data.protocol.setting.SettingInfoReq
import com.kotlin.base.data.protocol.setting.SettingOriginalInfo
import com.kotlin.base.data.respository.CompanySettingRepository
import com.kotlin.base.data.utils.HttpBusinessConstant
import com.kotlin.base.ext.subscribeWithLifecycleBinding
import com.kotlin.base.rx.SimpleObserver
import com.kotlin.base.ui.activity.BaseActivity
import com.kotlin.base.utils.ErrorUtils
import com.kotlin.base.utils.JsonUtils
import com.kotlin.base.utils.SettingManager
import com.kotlin.base.utils.ToastUtils
import com.kotlin.settingcenter.R
import com.kotlin.altaria.data.protocol.SettingInfoKeys

/**
 *@describe 扫码加货方式
 */
class ScanAddGoodsModeSettingActivity : BaseActivity() {
    private val btnLayout: RelativeLayout by lazy { findViewById<RelativeLayout>(R.id.btn_layout) }
    private val btnSave: Button by lazy { findViewById<Button>(R.id.btnSave) }
    private val ckbCompletelyAdd: AppCompatCheckBox by lazy { findViewById<AppCompatCheckBox>(R.id.ckbCompletelyAdd) }
    private val ckbQuicklyAdd: AppCompatCheckBox by lazy { findViewById<AppCompatCheckBox>(R.id.ckbQuicklyAdd) }
    private val layoutTop: LinearLayout by lazy { findViewById<LinearLayout>(R.id.layoutTop) }
    private val imgViewBack: ImageView by lazy { findViewById<ImageView>(R.id.imgViewBack) }
    override fun getLayoutResId(): Int = R.layout.activity_scan_add_goods_mode_setting
    /**
     * Parsed from the intent extra; the activity finishes in initPreData when parsing yields null.
     */
    var operationSetting:OperationSetting? = null
    /**
     * Starts at the quick mode, is replaced by the loaded mode in initPreData, is changed by the
     * checkbox listeners, and is read when saving.
     */
    var scanAddGoodsMode = HttpBusinessConstant.SCAN_ADD_GOODS_MODE_QUICKLY//扫码添加方式

    override fun initPreData(savedInstanceState: Bundle?) {
        super.initPreData(savedInstanceState)
        // If the extra is missing or fails to parse to an object, the run block is skipped and
        // operationSetting stays null.
        JsonUtils.fromJson(intent.getStringExtra("OperationSetting"), OperationSetting::class.java)?.run {
            operationSetting = this
            scanAddGoodsMode = this.addGoodsMode!!
        }
        if(operationSetting==null){
            finish()
            return
        }
    }

    override fun isNavigationBarDark(): Boolean? = true

    override fun initPreViews(savedInstanceState: Bundle?) {
        super.initPreViews(savedInstanceState)
        imgViewBack.setOnClickListener {
            finish()
        }
        // Checking one box unchecks the other and disables itself, so the user cannot untick the
        // selected box and exactly one mode stays selected.
        ckbCompletelyAdd.setOnCheckedChangeListener { _, isChecked ->
            if(isChecked){
                scanAddGoodsMode = HttpBusinessConstant.SCAN_ADD_GOODS_MODE_COMPLETELY
                ckbQuicklyAdd.isChecked = false
                ckbQuicklyAdd.isEnabled = true
                ckbCompletelyAdd.isEnabled = false
            }
        }
        ckbQuicklyAdd.setOnCheckedChangeListener { _, isChecked ->
            if(isChecked){
                scanAddGoodsMode = HttpBusinessConstant.SCAN_ADD_GOODS_MODE_QUICKLY
                ckbCompletelyAdd.isChecked = false
                ckbCompletelyAdd.isEnabled = true
                ckbQuicklyAdd.isEnabled = false
            }
        }
        // This runs after the listeners are attached, so ticking a box here also runs its
        // listener. For example, a loaded quick mode ticks ckbQuicklyAdd, which unchecks and
        // enables ckbCompletelyAdd and disables ckbQuicklyAdd. A value matching neither constant
        // ticks no box.
        when(scanAddGoodsMode){
            HttpBusinessConstant.SCAN_ADD_GOODS_MODE_QUICKLY->{
                ckbQuicklyAdd.isChecked = true
            }
            HttpBusinessConstant.SCAN_ADD_GOODS_MODE_COMPLETELY->{
                ckbCompletelyAdd.isChecked = true
            }
        }
        btnSave.setOnClickListener {
            // The mode is stored on the shared object before the whole object is serialized and
            // posted under the operationSetting key.
            operationSetting?.addGoodsMode = scanAddGoodsMode
            CompanySettingRepository.commonPostOperationSettingInfo(
                            SettingInfoReq(key = SettingInfoKeys.operationSetting, value = JsonUtils.toJson(operationSetting))
                    ).subscribeWithLifecycleBinding(
                    object : SimpleObserver<SettingOriginalInfo>() {
                        // On success, the cached settings are refreshed, and the chosen mode is
                        // returned under "scanAddGoodsMode" with RESULT_OK before the activity
                        // closes.
                        override fun onNext(t: SettingOriginalInfo) {
                            //刷新设置管理
                            SettingManager.refreshSettings()
                            ToastUtils.showMessage("设置成功")
                            this@ScanAddGoodsModeSettingActivity.apply {
                                setResult(Activity.RESULT_OK, Intent().apply {
                                    putExtra(
                                        "scanAddGoodsMode",
                                        scanAddGoodsMode
                                    )
                                })
                                finish()
                            }
                        }
                        // On failure the error is shown and the activity stays open, but
                        // operationSetting already holds the new mode.
                        override fun onError(e: Throwable) {
                            ErrorUtils.showError(e)
                        }
                    })
        }
    }
}
