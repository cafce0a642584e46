/*
 * Shows the outcome of a bank-card binding from the "status" intent extra and decides where the
 * single button leads. The extras are read in initPreData and kept in fields, and applyStatus then
 * fills the icon, colour, texts and button label from status. For "success", the button posts an
 * OpenAccountEvent carrying applyId and closes the screen. For "failure", it reopens
 * BindBankCardActivity with the same apply id and credential number, then closes. Any other
 * status, or none, leaves the texts unset and makes the button do nothing.
 */
package com.kotlin.settingcenter.ui.setting.pay

import android.graphics.Color
import android.os.Bundle
import android.view.View
import android.widget.Button
import android.widget.TextView
import com.kotlin.base.rx.bus.Bus
import com.kotlin.base.widgets.toolbar.TextMarketHeaderBar
import com.kotlin.business.data.pay.OpenAccountEvent
import com.kotlin.settingcenter.R
import com.kotlin.altaria.injection.component.SettingComponent
import com.kotlin.settingcenter.ui.setting.base.BaseSettingInfoDarkThemeActivity
import org.jetbrains.anko.startActivity

class BindBankCardStatusActivity : BaseSettingInfoDarkThemeActivity() {


    private var status: String? = null
    private var applyId: Long? = null
    private var credentialNumber: String? = null
    private val btnStatusNext by lazy { findViewById<Button>(R.id.btn_status_next) }
    private val statusTextTips by lazy { findViewById<TextView>(R.id.statusTextTips) }
    private val statusText by lazy { findViewById<TextView>(R.id.statusText) }
    private val tabLayoutMarketHeaderBar by lazy { findViewById<TextMarketHeaderBar>(R.id.mTabLayoutMarketHeaderBar) }


    override fun initPreData(savedInstanceState: Bundle?) {
        super.initPreData(savedInstanceState)
        val stringExtra = intent.getStringExtra("status")
        if (stringExtra != null) {
            status = stringExtra
        }
        // -1 is the "missing" marker: without the extra, getLongExtra returns -1 and applyId stays
        // null, so a real id of -1 would also be dropped.
        val longExtra = intent.getLongExtra("apply_id", -1)
        if (longExtra != -1L) {
            applyId = longExtra
        }
        credentialNumber = intent.getStringExtra("credential_number")
    }

    override fun initPreViews(savedInstanceState: Bundle?) {
        btnStatusNext.setOnClickListener(::onNextClick)
        applyStatus()
    }

    /**
     * Compares status against the same two literals as applyStatus, so the button's action always
     * matches the screen that was drawn.
     */
    private fun onNextClick(view: View) {
        if (status == "success") {
            Bus.post(OpenAccountEvent(applyId))
            finish()
        } else if (status == "failure") {
            // applyId and credentialNumber are passed back even when null, so the bind screen gets
            // whatever this screen received.
            startActivity<BindBankCardActivity>("apply_id" to applyId, "credential_number" to credentialNumber)
            finish()
        }
    }

    override fun initDataAfterViews() {
    }

    override fun injectSettingComponent(mSettingComponent: SettingComponent) {
        mSettingComponent.injectBindBankCardStatusActivity(this)
    }

    override fun getLayoutResId(): Int {
        return R.layout.activity_open_payment_status
    }

    private fun applyStatus() {
        if (status == "success") {

            bindStatus(R.drawable.open_succeed,
                    Color.parseColor("#2EB82F"),
                    "已绑卡成功，线上商城即可在线收款了",
                    "线下扫码支付需要人工开通\n开通时间1～3个工作日",
                    "返回")

        } else if (status == "failure") {
            bindStatus(R.drawable.open_failed,
                    Color.parseColor("#FE3B30"),
                    "绑卡不成功",
                    "请检查您输入的绑卡信息",
                    "返回重新提交")
        }
    }

    /**
     * Draws resId above the status text, tinting only the text, not the drawable.
     */
    private fun bindStatus(resId: Int, iconColor: Int, iconText: String, tips: String, btnText: String) {
        statusText.text = iconText
        statusText.setTextColor(iconColor)
        val drawable = resources.getDrawable(resId)
        // setCompoundDrawables uses the drawable's own bounds; without setBounds they stay empty
        // and the icon would not show.
        drawable.setBounds(0, 0, drawable.minimumWidth, drawable.minimumHeight)
        statusText.setCompoundDrawables(null, drawable, null, null)
        statusTextTips.text = tips
        btnStatusNext.text = btnText
    }
}
