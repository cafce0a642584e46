/*
 * Shows and saves the company's "display available inventory" setting. On start it shows a loading
 * dialog that cannot be cancelled and loads the raw setting info from CompanySettingRepository. It
 * then parses the inventorySetting JSON string in that info into InventorySetting and sets the
 * switch from it. The back key or the back image writes the switch into that object and posts it
 * as JSON under the inventory setting key. On success it shows a toast, refreshes
 * InventorySettingManager and closes. A separate row opens CangkuSettingActivity.
 */
package com.kotlin.settingcenter.ui.setting.system

import android.content.Intent
import android.os.Bundle
import android.widget.ImageView
import android.widget.LinearLayout
import androidx.appcompat.widget.SwitchCompat
import com.kotlin.base.data.protocol.setting.InventorySetting
import com.kotlin.base.data.protocol.setting.SettingInfoReq
import com.kotlin.base.data.protocol.setting.SettingOriginalInfo
import com.kotlin.base.data.respository.CompanySettingRepository
import com.kotlin.base.data.utils.HttpBusinessConstant
import com.kotlin.base.ext.subscribeWithLifecycleBinding
import com.kotlin.base.manager.InventorySettingManager
import com.kotlin.base.rx.SimpleObserver
import com.kotlin.base.ui.activity.BaseActivity
import com.kotlin.base.utils.ErrorUtils
import com.kotlin.base.utils.JsonUtils
import com.kotlin.base.utils.ToastUtils
import com.kotlin.settingcenter.R
import com.kotlin.altaria.data.protocol.SettingInfoKeys

/**
 * 库存设置界面
 */
class StockSettingActivity : BaseActivity() {

    /* ---------------------------- data ---------------------------- */
    /**
     * 库存设置实体类
     */
    var inventorySetting: InventorySetting? = null

    /* ---------------------------- view ---------------------------- */
    /**
     * 仓库设置界面跳转布局
     */
    private val layoutWarehouseSetting: LinearLayout by lazy { findViewById(R.id.layoutWarehouseSetting) as LinearLayout }

    /**
     * 显示可用库存开关
     */
    private val switchDisplayAvailableInventory: SwitchCompat by lazy { findViewById(R.id.switchViewDisplayAvailableInventory) as SwitchCompat }

    /**
     * 返回键
     */
    private val imgViewBack : ImageView by lazy { findViewById(R.id.imgViewBack) as ImageView }

    /* ---------------------------- override ---------------------------- */
    override fun getLayoutResId(): Int {
        return R.layout.activity_stock_setting
    }

    /**
     * 初始化控件
     */
    override fun initPreViews(savedInstanceState: Bundle?) {
        super.initPreViews(savedInstanceState)
        imgViewBack.setOnClickListener {
            saveInventorySetting()
        }
        layoutWarehouseSetting.setOnClickListener {
            // A plain start: nothing comes back, and the inventory setting is not reloaded on
            // return.
            startActivity(Intent(this, CangkuSettingActivity::class.java))
        }
    }

    /**
     * 加载网络数据
     */
    override fun initDataAfterViews() {
        super.initDataAfterViews()
        // The dialog is hidden in both onNext and onError, so it never outlives the request.
        showLoading(cancelable = false, neeDelay = false, null)
        CompanySettingRepository.commonGetInventorySettingInfo().subscribeWithLifecycleBinding(object : SimpleObserver<SettingOriginalInfo>() {
            override fun onNext(result: SettingOriginalInfo) {
                hideLoading()
                inventorySetting = JsonUtils.fromJson(result.inventorySetting, InventorySetting::class.java)
                // The switch is on only when the field equals STATUS_TRUE; a null inventorySetting
                // or any other value leaves it off.
                switchDisplayAvailableInventory.isChecked = inventorySetting?.displayAvailableInventory == HttpBusinessConstant.STATUS_TRUE
            }

            override fun onError(e: Throwable) {
                hideLoading()
                ErrorUtils.showError(e)
            }
        })
    }

    /**
     * 上传设置，整合到inventorySetting供服务端调用
     */
    private fun saveInventorySetting(){
        // Without loaded settings nothing is posted and the screen closes.
        if (inventorySetting == null) return finish()
        // Checked maps to STATUS_TRUE and unchecked to STATUS_FALSE, the same constants the load
        // compares against.
        inventorySetting?.displayAvailableInventory=if (switchDisplayAvailableInventory.isChecked) HttpBusinessConstant.STATUS_TRUE else HttpBusinessConstant.STATUS_FALSE
        // The whole object is posted, so fields without a control on this screen go back as they
        // were loaded.
        CompanySettingRepository.commonPostSystemSettingInfo(SettingInfoReq(key = SettingInfoKeys.inventorySetting, value = JsonUtils.toJson(inventorySetting))).subscribeWithLifecycleBinding(object : SimpleObserver<SettingOriginalInfo>(){
            override fun onNext(t: SettingOriginalInfo) {
                ToastUtils.showMessage("设置成功")
                // The manager refreshes only after the post succeeds. On error the screen stays
                // open, and pressing back again retries the save.
                InventorySettingManager.refresh()
                finish()
            }

            override fun onError(e: Throwable) {
                ErrorUtils.showError(e)
            }
        })
    }

    override fun isNavigationBarDark(): Boolean? = true

    override fun onBackPressed() {
        // super is not called, so back closes the screen only through saveInventorySetting.
        saveInventorySetting()
    }

}
