/*
 * Runs card binding in two steps through one presenter callback: the form is prefilled from the
 * current binding, submitting sends PATH_BIND, and the reply's bindId plus the typed code then
 * goes to PATH_CONFIRM. Both replies arrive in onBindCardSubmitResult, which tells them apart by
 * path. applyId and credentialNumber come from the intent and are passed on to the status page.
 * bankCode comes from the prefill or the bank picker, and bindId is set only once the first step
 * has been answered.
 */
package com.kotlin.settingcenter.ui.setting.pay

import android.os.Bundle
import android.view.View
import android.widget.Button
import android.widget.LinearLayout
import com.kotlin.base.ext.setVisibleOrGone
import com.kotlin.base.ext.showContextToast
import com.kotlin.base.widgets.itemview.CommonTextItemView
import com.kotlin.base.widgets.toolbar.TextMarketHeaderBar
import com.kotlin.business.data.pay.BankInfo
import com.kotlin.business.data.pay.BindCardInfo
import com.kotlin.business.data.pay.BindCardInfoResponse
import com.kotlin.business.data.pay.BindCardResponse
import com.kotlin.business.data.pay.BindConfirmInfo
import com.kotlin.settingcenter.R
import com.kotlin.altaria.injection.component.SettingComponent
import com.kotlin.settingcenter.ui.setting.base.BaseSettingInfoDarkThemeActivity
import org.jetbrains.anko.startActivity

/**
 * 绑定银行卡：选开户银行，填户名、卡号、预留手机号、开户支行后提交（bindCard），
 * 再填银行发到预留手机的验证码确认（confirmBindCard）；确认结果交给 BindBankCardStatusActivity 显示。
 * 开户申请的 apply_id 与证件号 credential_number 由 OpenPaymentAccountActivity / 状态页传入。
 */
class BindBankCardActivity : BaseSettingInfoDarkThemeActivity() {

    /**
     * Stays null when the intent has no apply_id, and is then sent as null in both requests.
     */
    private var applyId: Long? = null
    private var credentialNumber: String? = null
    private var bankCode: String? = null
    /**
     * Null until the PATH_BIND reply arrives; it is sent with the confirmation.
     */
    private var bindId: Long? = null

    private val tabBar by lazy { findViewById<TextMarketHeaderBar>(R.id.mTabLayoutMarketHeaderBar) }
    private val bankNameView by lazy { findViewById<CommonTextItemView>(R.id.bankName) }
    private val cardNameView by lazy { findViewById<CommonTextItemView>(R.id.cardName) }
    private val cardNoView by lazy { findViewById<CommonTextItemView>(R.id.cardNo) }
    private val bankPhoneView by lazy { findViewById<CommonTextItemView>(R.id.bankPhone) }
    private val branchNameView by lazy { findViewById<CommonTextItemView>(R.id.branchName) }
    private val submitButton by lazy { findViewById<Button>(R.id.mSaveBtn) }
    private val verifyLayout by lazy { findViewById<LinearLayout>(R.id.verifyLayout) }
    private val smsCodeView by lazy { findViewById<CommonTextItemView>(R.id.smsCode) }
    private val confirmButton by lazy { findViewById<Button>(R.id.mConfirmBtn) }

    override fun initPreData(savedInstanceState: Bundle?) {
        super.initPreData(savedInstanceState)
        // -1 is the default returned when the extra is missing, so it marks "not passed" rather
        // than a real id.
        val longExtra = intent.getLongExtra("apply_id", -1)
        if (longExtra != -1L) {
            applyId = longExtra
        }
        credentialNumber = intent.getStringExtra("credential_number")
    }

    override fun initPreViews(savedInstanceState: Bundle?) {
        // The code field stays hidden until the bind request has been answered.
        verifyLayout.setVisibleOrGone(false)
        bankNameView.setOnClickListener(::onBankClick)
        submitButton.setOnClickListener(::onSubmitClick)
        confirmButton.setOnClickListener(::onConfirmClick)
    }

    override fun initDataAfterViews() {
        // Loads the existing binding so onBindCardInfoResult can prefill the form; that callback
        // does not check the reply's path.
        presenter.loadBindCardInfo(PATH_BIND)
    }

    override fun injectSettingComponent(mSettingComponent: SettingComponent) {
        mSettingComponent.injectBindBankCardActivity(this)
    }

    override fun getLayoutResId(): Int {
        return R.layout.activity_bind_bank_card
    }

    /** 已绑的卡（换卡时）带入表单 */
    override fun onBindCardInfoResult(path: String, bindCardResponse: BindCardInfoResponse) {
        // Keeping the code from the prefill lets the user resubmit without reopening the bank
        // picker.
        bankCode = bindCardResponse.bankCode
        bankNameView.setRightText(bindCardResponse.bankName)
        cardNameView.getRightEditView()?.setText(bindCardResponse.cardName)
        // Falls back to cardNo when fullCardNo is null.
        cardNoView.getRightEditView()?.setText(bindCardResponse.fullCardNo ?: bindCardResponse.cardNo)
        branchNameView.getRightEditView()?.setText(bindCardResponse.bankAddress)
    }

    override fun onBankListResult(data: ArrayList<BankInfo>) {
        data.forEach { it.selected = true }
        val dialog = BankFilterRightDialogFragment.newInstance(data)
        // A null pick only closes the dialog, leaving the previous bank name and bankCode in
        // place.
        dialog.selectCallback = { item ->
            if (item != null) {
                bankCode = item.id
                bankNameView.setRightText(item.value)
            }
            dialog.dismiss()
        }
        dialog.show(supportFragmentManager, "bank_list")
    }

    /** 提交绑卡得到 bindId 后显示验证码一栏；确认验证码后打开结果页 */
    override fun onBindCardSubmitResult(path: String, bindCardResponse: BindCardResponse) {
        hideLoading()
        // Any path other than PATH_BIND is taken as the confirmation reply.
        if (path == PATH_BIND) {
            bindId = bindCardResponse.bindId
            verifyLayout.setVisibleOrGone(true)
            showContextToast("验证码已发送到银行预留手机号")
        } else {
            // Only the exact string "success" counts; null or any other value is passed on as
            // "failure".
            val status = if (bindCardResponse.status == "success") "success" else "failure"
            startActivity<BindBankCardStatusActivity>(
                "status" to status, "apply_id" to applyId, "credential_number" to credentialNumber
            )
            // Closing the form means Back from the status page does not return to it.
            finish()
        }
    }

    private fun onBankClick(view: View?) {
        presenter.loadBankList("web/manager-srv/v0/tools/getBankList")
    }

    private fun onSubmitClick(view: View?) {
        val name = cardNameView.getRightValueText()
        val number = cardNoView.getRightValueText()
        val phone = bankPhoneView.getRightValueText()
        // Fields are checked in this order and only the first missing one is reported; the branch
        // name is not checked and is sent exactly as read.
        when {
            bankCode.isNullOrEmpty() -> showContextToast("请选择开户银行")
            name.isNullOrEmpty() -> showContextToast("请输入户名")
            number.isNullOrEmpty() -> showContextToast("请输入银行卡号")
            phone.isNullOrEmpty() -> showContextToast("请输入银行预留手机号")
            else -> presenter.bindCard(
                PATH_BIND, BindCardInfo(
                    applyId, credentialNumber, bankCode, name, number, phone,
                    branchNameView.getRightValueText()
                )
            )
        }
    }

    private fun onConfirmClick(view: View?) {
        val code = smsCodeView.getRightValueText()
        // A null or empty code stops here with a toast, and no request is sent.
        if (code.isNullOrEmpty()) {
            showContextToast("请输入验证码")
            return
        }
        presenter.confirmBindCard(PATH_CONFIRM, BindConfirmInfo(applyId, bindId, "SMS", code))
    }

    companion object {
        const val PATH_BIND = "web/manager-srv/v0/account/bindCard"
        const val PATH_CONFIRM = "web/manager-srv/v0/account/confirmBindCard"
    }
}
