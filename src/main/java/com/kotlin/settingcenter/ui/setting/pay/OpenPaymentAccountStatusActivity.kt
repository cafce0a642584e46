/*
 * Shows the result of a payment account application and offers the next step. The status, apply id
 * and credential number come from the launching intent in `initPreData`. `applyStatusUi` then
 * picks the icon, colour, texts and button label for that status. The action button reuses the
 * same status to decide where to go: bind a bank card, close the screen, or return a refresh
 * request to the caller.
 */
package com.kotlin.settingcenter.ui.setting.pay

import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.view.View
import android.widget.Button
import android.widget.TextView
import com.kotlin.base.widgets.toolbar.TextMarketHeaderBar
import com.kotlin.settingcenter.R
import com.kotlin.altaria.injection.component.SettingComponent
import com.kotlin.settingcenter.ui.setting.base.BaseSettingInfoDarkThemeActivity
import org.jetbrains.anko.internals.AnkoInternals

class OpenPaymentAccountStatusActivity : BaseSettingInfoDarkThemeActivity()
{
    /**
     * Stays null when the intent has no "apply_id" or carries -1. It is forwarded to
     * `BindBankCardActivity` on success.
     */
    var applyId: Long? = null
    var credentialNumber: String? = null


    private val btnStatusNext by lazy { findViewById<Button>(R.id.btn_status_next) }
    private val statusTextTips by lazy { findViewById<TextView>(R.id.statusTextTips) }
    private val statusText by lazy { findViewById<TextView>(R.id.statusText) }
    private val tabLayoutHeaderBar by lazy { findViewById<TextMarketHeaderBar>(R.id.mTabLayoutMarketHeaderBar) }



    /**
     * Expected to be "doing", "failure" or "success". With any other value or no extra, neither
     * `applyStatusUi` nor `onActionButtonClick` matches a branch, so the layout's defaults stay
     * and the button does nothing.
     */
    private var status: String? = null

    private fun onNextClick(view: View)
    {
    }

    /**
     * Branches on the same status strings as `applyStatusUi`, so the button's label and its action
     * always match. On success it passes `applyId` and `credentialNumber`, which may be null, to
     * `BindBankCardActivity` and closes this screen.
     */
    private fun onActionButtonClick(activity: OpenPaymentAccountStatusActivity,
                                    view: View)
    {
        when (activity.status)
        {
            "success"->{
                AnkoInternals.internalStartActivity(activity,
                                                    BindBankCardActivity::class.java,
                                                    arrayOf("apply_id" to applyId,
                                                            "credential_number" to credentialNumber))
                activity.finish()
            }
            "failure"->{
                activity.finish()
            }
            "doing"->{
                // Ask the caller to refresh the status
                val intent = Intent()
                intent.putExtra("data", "refresh")
                // -1 is the value of `Activity.RESULT_OK`. The caller receives it with the "data"
                // extra set to "refresh".
                activity.setResult(-1, intent)
                activity.finish()
            }
        }


    }

    override fun injectSettingComponent(mSettingComponent: SettingComponent)
    {
        mSettingComponent.injectOpenPaymentAccountStatusActivity(this)
    }

    override fun initPreData(savedInstanceState: Bundle?)
    {
        super.initPreData(savedInstanceState)
        // A missing extra leaves `status` null rather than overwriting it.
        intent.getStringExtra("status")?.let { status = it }
        // -1 marks a missing apply id. For example, an intent without "apply_id" yields -1, and
        // `applyId` stays null.
        intent.getLongExtra("apply_id",
                            -1).let { if (it != -1L) applyId = it }
        credentialNumber = intent.getStringExtra("credential_number")
    }

    override fun getLayoutResId(): Int
    {
        return R.layout.activity_open_payment_status
    }

    /**
     * Maps each status to its drawable, text colour, title, tip and button label. For example,
     * "failure" gives the `open_failed` icon and the resubmit label.
     */
    private fun applyStatusUi()
    {
        when (status)
        {
            "doing"->showStatus(R.drawable.open_review,
                                Color.parseColor("#FC770F"),
                                "资料审核中",
                                "请耐心等待...",
                                "刷新状态")
            "failure"->showStatus(R.drawable.open_failed,
                                  Color.parseColor("#FE3B30"),
                                  "资料审核未通过",
                                  "请重新提交审核资料",
                                  "返回重新提交")
            "success"->showStatus(R.drawable.open_succeed,
                                  Color.parseColor("#2EB82F"),
                                  "账户开通成功",
                                  "下一步：请绑定您的提现银行卡",
                                  "去绑卡")

        }
    }

    /**
     * Sets the status icon above `statusText`. `setCompoundDrawables` uses the drawable's current
     * bounds, so `setBounds` has to run first or the icon has no size.
     */
    private fun showStatus(resId: Int,
                           iconColor: Int,
                           iconText: String,
                           iconTips: String,
                           btnText: String)
    {
        statusText.text = iconText
        statusText.setTextColor(iconColor)
        resources.getDrawable(resId).apply {
            setBounds(0,
                      0,
                      minimumWidth,
                      minimumHeight)
            statusText.setCompoundDrawables(null,
                                            this,
                                            null,
                                            null)
        }

        statusTextTips.text = iconTips
        btnStatusNext.text = btnText

    }

    override fun initDataAfterViews()
    {

    }

    override fun initListeners()
    {
        super.initListeners()
        btnStatusNext.setOnClickListener { onActionButtonClick(this,
                                                               it) }

    }

    /**
     * The status UI is applied here, so the extras read in `initPreData` must already be set.
     */
    override fun initPreViews(savedInstanceState: Bundle?)
    {
        btnStatusNext.setOnClickListener { onNextClick(it) }
        applyStatusUi()
    }

}
