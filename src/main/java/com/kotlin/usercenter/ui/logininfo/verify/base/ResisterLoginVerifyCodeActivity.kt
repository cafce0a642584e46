/*
 * Adds login handling to the verify-code screen by binding LoginPresenter and implementing
 * LoginCallback. injectComponent builds the user Dagger component, lets the subclass inject
 * itself, and then registers this activity as the presenter's view. Both success and refresh
 * callbacks pass the returned LoginInfo to commonHandle, which branches on its type string.
 */
package com.kotlin.usercenter.ui.logininfo.verify.base

import android.view.View

import app.di.module.UserServiceModule

import com.alibaba.android.arouter.launcher.ARouter
import com.kotlin.base.ext.showContextToast
import com.kotlin.base.widgets.InputTipDialog
import com.kotlin.usercenter.data.protocol.login.LoginInfo
import com.kotlin.usercenter.data.protocol.login.LoginReq
import com.kotlin.usercenter.injection.component.user.DaggerUserComponent
import com.kotlin.usercenter.injection.component.user.UserComponent
import com.kotlin.usercenter.service.LoginService
import com.kotlin.usercenter.ui.logininfo.presenter.LoginPresenter
import com.kotlin.usercenter.utils.UserLoginHelper

import usercenter.callback.LoginCallback

abstract class ResisterLoginVerifyCodeActivity : BaseVerifyCodeActivity<LoginCallback, LoginPresenter>(),LoginCallback,View.OnClickListener {

    private fun commonHandle(path: String? = null, loginInfo: LoginInfo) {
        // With type "1" the login info is saved and the screen closes. Type "2" opens the
        // registration-info route, and type "4" asks for confirmation. Any other type does
        // nothing.
        when (loginInfo.type) {
            "1" -> { handleLoginSuccess(loginInfo) }
            "2" -> {ARouter.getInstance().build("/userCenter/register/info").navigation()}
            "4" -> {
                // Shows the server message in a dialog. Confirm dismisses it and sends a
                // loginConfirm request carrying the returned token; cancel only dismisses it.
                InputTipDialog
                    .create(this@ResisterLoginVerifyCodeActivity, loginInfo.message.toString(), callBack = object : InputTipDialog.InputTipListener{
                        override fun onConfirm(dailog: InputTipDialog, input: String?) {
                            dailog.dismiss()
                            presenter.login(LoginService.loginConfirm, LoginReq(token = loginInfo.token, brand = "yxt"))
                        }

                        override fun onCancel(dailog: InputTipDialog) {
                            dailog.dismiss()
                        }
                    }).show()
            }
            else -> {}
        }
    }

    override fun onLoginSuccess(loginMethod: String, loginInfo: LoginInfo) {
        commonHandle(loginMethod, loginInfo)
        // After the shared handling, a successful registerSendCode call also triggers the
        // subclass's image-code hook.
        when (loginMethod) {
            LoginService.registerSendCode -> onVerifyImgRequested()
            else -> {}
        }
    }

    private fun handleLoginSuccess(loginInfo: LoginInfo) {
        showContextToast("登录成功")
        // Stores the login info before this screen finishes and the loading page opens.
        UserLoginHelper.saveLoginInfo(loginInfo)
        finish()
        openLoadingPage()
    }
    override fun injectComponent() {
        val userCompon = DaggerUserComponent
            .builder()
            .activityComponent(activityComponent)
            .userServiceModule(UserServiceModule())
            .build()
        // The subclass must inject the presenter here, because the next line uses it.
        injectComponent(userCompon)
        presenter.setView(this)
    }

    abstract fun injectComponent(userCompon: UserComponent)

    /**
     * Refresh results get the same type handling as a success, but without the extra
     * registerSendCode step.
     */
    override fun onLoginRefresh(loginMethod: String, loginInfo: LoginInfo) {
        commonHandle(loginMethod, loginInfo)
    }
}
