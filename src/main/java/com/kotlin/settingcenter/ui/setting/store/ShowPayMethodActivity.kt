/*
 * Lets the user switch three payment channels on or off and save them. The current PayMethodInfo
 * comes from the intent's "data" extra. Its flags set the switches before the listeners are
 * attached: online maps to weChatMiniApp, balance to balance and offline to offLine. Saving copies
 * the switches into that object and posts it as JSON under "payChannel". The result callback then
 * returns the object to the caller under "finish_data" with RESULT_OK and closes the screen.
 */
package com.kotlin.settingcenter.ui.setting.store

import com.kotlin.base.ext.showActivityToast
import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.widget.Button
import com.kotlin.base.data.protocol.setting.PayMethodInfo
import com.kotlin.base.data.protocol.setting.SettingOriginalInfo
import com.kotlin.base.ext.showAppToast
import com.kotlin.base.utils.JsonUtils
import com.kotlin.base.widgets.itemview.CommonMultSelectItemView
import com.kotlin.base.widgets.toolbar.HeaderBar
import com.kotlin.settingcenter.R
import com.kotlin.altaria.data.protocol.SettingInfoReq
import com.kotlin.altaria.injection.component.SettingComponent
import com.kotlin.settingcenter.ui.setting.base.BaseSettingInfoDarkThemeActivity

/**
 * @description : 交易方式界面
 */
class ShowPayMethodActivity : BaseSettingInfoDarkThemeActivity() {

    private val saveBtn by lazy { findViewById<Button>(R.id.mSaveBtn) }
    private val payOfflineView by lazy { findViewById<CommonMultSelectItemView>(R.id.pay_offline) }
    private val payBalanceView by lazy { findViewById<CommonMultSelectItemView>(R.id.pay_balance) }
    private val payOnlineView by lazy { findViewById<CommonMultSelectItemView>(R.id.pay_online) }
    private val tabBar by lazy { findViewById<HeaderBar>(R.id.tabBar) }

    var payMethodId: Long? = null
    var payMethodInfo: PayMethodInfo? = null

    override fun injectSettingComponent(mSettingComponent: SettingComponent) {
        mSettingComponent.injectShowPayMethodActivity(this)
    }

    override fun getLayoutResId(): Int {
        return R.layout.activity_show_pay_method
    }

    override fun initPreData(savedInstanceState: Bundle?) {
        super.initPreData(savedInstanceState)
        // An extra of any other type is ignored, leaving payMethodInfo null and every switch off.
        intent.getSerializableExtra("data")?.let {
            if (it is PayMethodInfo) {
                payMethodInfo = it
            }
        }
    }

    override fun initPreViews(savedInstanceState: Bundle?) {
        super.initPreViews(savedInstanceState)
        // Comparing with true turns a missing object or a null flag into off.
        payOnlineView.setCurrentSelect(payMethodInfo?.weChatMiniApp == true)
        payBalanceView.setCurrentSelect(payMethodInfo?.balance == true)
        payOfflineView.setCurrentSelect(payMethodInfo?.offLine == true)
    }

    override fun initListeners() {
        saveBtn.setOnClickListener {
            savePayMethod()
        }
    }

    private fun savePayMethod() {
        // The selections go into the object passed in, or into a new one when none was passed (the
        // store's settings not loaded yet, or no pay channel saved).
        payMethodInfo = payMethodInfo ?: PayMethodInfo()
        // The switches are read only at save time, so changes made while the screen is open reach
        // the request only through this copy.
        payMethodInfo?.weChatMiniApp = payOnlineView.isSelect
        payMethodInfo?.balance = payBalanceView.isSelect
        payMethodInfo?.offLine = payOfflineView.isSelect
        presenter.saveSetting(
            "web/config-srv/v0/company/payChannel",
            SettingInfoReq(
                key = "payChannel",
                value = JsonUtils.toJson(payMethodInfo)
            )
        )
    }

    /**
     * Runs for any result from this screen's presenter and does not look at the path. The only
     * request sent here is the save, so every answer is taken as that save.
     */
    override fun onSettingResult(
        method: String?,
        path: String,
        info: SettingOriginalInfo
    ) {
        showActivityToast("保存成功")
        val intent = Intent().apply {
            // This is the object the switches were copied into, so the caller gets the state that
            // was just sent.
            putExtra("finish_data", payMethodInfo)
        }
        setResult(Activity.RESULT_OK, intent)
        finish()
    }

}
