/*
 * Shows the payment information screen with the dark settings theme and hands the user on to the
 * account-opening page. The base class supplies the layout through getLayoutResId and injection
 * through injectSettingComponent. initPreViews first runs the base setup, then attaches the
 * open-account button's listener.
 */
package com.kotlin.settingcenter.ui.setting.pay

import android.os.Bundle
import android.view.View
import android.widget.Button
import com.kotlin.base.widgets.toolbar.TextMarketHeaderBar
import com.kotlin.settingcenter.R
import com.kotlin.altaria.injection.component.SettingComponent
import com.kotlin.settingcenter.ui.setting.base.BaseSettingInfoDarkThemeActivity
import org.jetbrains.anko.startActivity

class PaymentInfoActivity : BaseSettingInfoDarkThemeActivity() {

    private val btnOpenAccount by lazy { findViewById<Button>(R.id.btn_open_account) }
    private val marketHeaderBar by lazy { findViewById<TextMarketHeaderBar>(R.id.mTabLayoutMarketHeaderBar) }

    /**
     * Starts OpenPaymentAccountH5Activity with no extras and no result request, and leaves this
     * screen on the back stack.
     */
    private fun onOpenAccountClick(v: View) {
        startActivity<OpenPaymentAccountH5Activity>()
    }

    override fun injectSettingComponent(mSettingComponent: SettingComponent) {
        mSettingComponent.injectPaymentInfoActivity(this)
    }

    override fun initPreViews(savedInstanceState: Bundle?) {
        super.initPreViews(savedInstanceState)
        btnOpenAccount.setOnClickListener { onOpenAccountClick(it) }
    }

    override fun getLayoutResId(): Int {
        return R.layout.activity_payment_info
    }
}
