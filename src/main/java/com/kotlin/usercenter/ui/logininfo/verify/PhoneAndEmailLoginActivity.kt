/*
 * Signs in with a phone number and a one-time code sent to it, on top of the shared verify-code
 * screen. Requesting a code sends only the account. Submitting sends the account and code to the
 * check endpoint, with a device key if the user chose to bind the device. Results return through
 * onLoginSuccess and onLoginRefresh, which defer to the base class.
 */
package com.kotlin.usercenter.ui.logininfo.verify

import android.os.Bundle
import com.alibaba.android.arouter.facade.annotation.Route
import com.kotlin.base.ext.setVisibleOrGone
import com.kotlin.base.utils.RsaKeyUtils
import com.kotlin.usercenter.data.protocol.login.LoginInfo
import com.kotlin.usercenter.data.protocol.login.LoginReq
import com.kotlin.usercenter.data.protocol.login.VerifyImgInfo
import com.kotlin.usercenter.injection.component.user.UserComponent
import com.kotlin.usercenter.service.LoginService
import com.kotlin.usercenter.ui.logininfo.verify.base.ResisterLoginVerifyCodeActivity

@Route(path = "/userCenter/login/phone_email")
class PhoneAndEmailLoginActivity : ResisterLoginVerifyCodeActivity() {

    override fun injectComponent(userComponent: UserComponent) {
        userComponent.injectPhoneAndEmailLoginActivity(this)
    }

    override fun initPreViews(savedInstanceState: Bundle?) {
        super.initPreViews(savedInstanceState)
        // Shows the bind-service section so the bind-device checkbox read in onRegisterClicked is
        // visible, and submit starts disabled.
        mLayoutBindService.setVisibleOrGone(true)
        setSubmitEnabled(false)
    }

    override fun onVerifyCodeRequested() {
        // The code and the third field are null, because only the account is needed to send a
        // code.
        presenter.login(LoginService.loginSendCode, LoginReq(mAccount.getEditTextString(), null, null, "yxt"))
    }

    override fun onRegisterClicked() {
        val account = mAccount.getEditTextString()
        val code = mVerifyCode.getEditTextString()
        val req = LoginReq(account, code, null, "yxt")
        // The encoded public key is attached only when the user chose to bind this device;
        // otherwise deviceCode stays unset.
        if (mCheckBoxBindDevice.isChecked) {
            req.deviceCode = RsaKeyUtils.getEncodedPublicKey()
        }
        presenter.login(LoginService.loginCheckCode, req)
    }

    override fun onVerifyImage(path: String, result: VerifyImgInfo) {
    }

    override fun getTitleText(): String {
        return "手机登录"
    }

    override fun getButtonText(): String {
        return "登录"
    }

    override fun getOtherTipText(): String? {
        return null
    }

    override fun getAccountHint(): String {
        return "请输入手机号"
    }

    override fun onOtherTipClicked() {

    }

    override fun onVerifyImgRequested() {

    }

    override fun onLoginSuccess(path: String, result: LoginInfo) {
        super.onLoginSuccess(path, result)
    }

    override fun onLoginRefresh(path: String, result: LoginInfo) {
        super.onLoginRefresh(path, result)
    }
}
