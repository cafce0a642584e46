/*
 * Confirms a phone number by one-time code to bind it to a WeChat sign-in, then acts on the login
 * type the server returns. Sending and checking the code both go through presenter.register with
 * the WeChat bind endpoints. LoginCallback delivers the outcome to onLoginSuccess, which hands it
 * to handleLoginType. Type "4" opens a dialog, and confirming it makes a further login call with
 * the returned token.
 */
package com.kotlin.usercenter.ui.logininfo.verify

import android.view.View

import com.alibaba.android.arouter.facade.annotation.Route
import com.alibaba.android.arouter.launcher.ARouter
import com.kotlin.base.ext.showContextToast
import com.kotlin.base.widgets.InputTipDialog
import com.kotlin.usercenter.data.protocol.login.LoginInfo
import com.kotlin.usercenter.data.protocol.login.LoginReq
import com.kotlin.usercenter.data.protocol.login.RegisterReq
import com.kotlin.usercenter.data.protocol.login.VerifyImgInfo
import com.kotlin.usercenter.injection.component.user.DaggerUserComponent
import com.kotlin.usercenter.service.LoginService
import com.kotlin.usercenter.ui.logininfo.presenter.LoginPresenter
import com.kotlin.usercenter.ui.logininfo.verify.base.BaseVerifyCodeActivity
import com.kotlin.usercenter.utils.UserLoginHelper

import app.di.module.UserServiceModule

import usercenter.callback.LoginCallback

@Route(path = "/userCenter/login/wx_verifycode")
class WxVerifyCodeBindActivity : BaseVerifyCodeActivity<LoginCallback, LoginPresenter>(), LoginCallback, View.OnClickListener {


    override fun onLoginRefresh(path: String, result: LoginInfo) {
    }

    override fun injectComponent() {

        // Builds the user component from the activity component and injects this activity; the
        // presenter is usable only after this.
        DaggerUserComponent
                .builder()
                .activityComponent(activityComponent)
                .userServiceModule(UserServiceModule())
                .build()
                .injectWxVerifyCodeBindActivity(this)

        // Registers this activity as the presenter's view so its callbacks reach onLoginSuccess
        // and the other callback methods.
        presenter.setView(this)
    }

    override fun onVerifyImgRequested() {
    }

    override fun onVerifyCodeRequested() {
        presenter.register(LoginService.loginWechatBindSendCode, RegisterReq(mAccount.getEditTextString(), null, null, null, "yxt"))
    }

    override fun onRegisterClicked() {
        presenter.register(LoginService.loginWechatBindCheckCode, RegisterReq(mAccount.getEditTextString(), mVerifyCode.getEditTextString(), null, null, "yxt"))
    }

    override fun onVerifyImage(path: String, result: VerifyImgInfo) {
    }

    override fun onLoginSuccess(path: String, result: LoginInfo) {
        handleLoginType(result)
    }

    private fun handleLoginType(loginInfo: LoginInfo) {
        // Type "1" saves the login and moves on to the loading page. Type "2" routes to the
        // registration-info page without finishing this screen. Type "4" asks for confirmation.
        // Any other type is ignored and the screen stays open.
        when (loginInfo.type) {
            "1" -> {
                showContextToast("登录成功")
                // The login info is saved before finish and openLoadingPage, so it is already
                // stored when the loading page opens.
                UserLoginHelper.saveLoginInfo(loginInfo)
                finish()
                openLoadingPage()
            }
            "2" -> ARouter.getInstance().build("/userCenter/register/info").navigation()
            "4" -> InputTipDialog.create(this, "${loginInfo.message}", callBack = object : InputTipDialog.InputTipListener {
                override fun onCancel(dailog: InputTipDialog) {
                    dailog.dismiss()
                }

                override fun onConfirm(dailog: InputTipDialog, text: String?) {
                    dailog.dismiss()
                    // The account is null here; the token from the earlier result is what this
                    // confirmation request carries.
                    presenter.login(LoginService.loginConfirm, LoginReq(null, loginInfo.token, null, "yxt"))
                }
            }).show()
        }
    }

    override fun getOtherTipText(): String? {
        return null
    }

    override fun getButtonText(): String {
        return "确认"
    }

    override fun getAccountHint(): String {
        return "请输入手机号"
    }

    override fun onOtherTipClicked() {

    }

    override fun getTitleText(): String {
        return "验证码验证"
    }
}
