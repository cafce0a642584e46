/*
 * Registers a phone number in steps: fetch an image captcha, then send and check a one-time code,
 * on top of the shared verify-code screen. onVerifyImage stores the captcha's request id in
 * mVerifyImg's tag, and onVerifyCodeRequested reads it back. The captcha fetch must therefore
 * complete before a code request can carry its id. The tip link switches to the login screen
 * instead.
 */
package com.kotlin.usercenter.ui.logininfo.verify

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.os.Bundle
import android.util.Base64

import com.alibaba.android.arouter.facade.annotation.Route
import com.kotlin.base.ext.setVisibleOrGone
import com.kotlin.usercenter.data.protocol.login.RegisterReq
import com.kotlin.usercenter.data.protocol.login.VerifyImgInfo
import com.kotlin.usercenter.injection.component.user.UserComponent
import com.kotlin.usercenter.service.LoginService
import com.kotlin.usercenter.ui.logininfo.verify.base.ResisterLoginVerifyCodeActivity

import org.jetbrains.anko.startActivity

@Route(path = "/userCenter/resieter/phone_email")
class PhoneAndEmailResisterActivity : ResisterLoginVerifyCodeActivity() {

    override fun injectComponent(userComponent: UserComponent) {
        userComponent.injectPhoneAndEmailResisterActivity(this)
    }

    override fun initPreViews(savedInstanceState: Bundle?) {
        super.initPreViews(savedInstanceState)
        // Fetches the captcha as soon as the screen is set up, before any user input.
        onVerifyImgRequested()
        setSubmitEnabled(false)
        mTipTv.setVisibleOrGone(true)
    }

    override fun getTitleText(): String {
        return "手机验证"
    }

    override fun getButtonText(): String {
        return "下一步"
    }

    override fun onOtherTipClicked() {
        // Finishing here means going back from the login screen does not return to registration.
        startActivity<PhoneAndEmailLoginActivity>()
        finish()
    }

    override fun getOtherTipText(): String? {
        return "已注册，直接登录"
    }

    override fun getAccountHint(): String {
        return "请输入手机号"
    }

    override fun onVerifyImgRequested() {
        presenter.fetchVerifyImage(LoginService.registerCaptcha)
    }

    override fun onVerifyCodeRequested() {
        val req = RegisterReq(mAccount.getEditTextString(), null, null, null, "yxt")
        // The typed captcha is sent only when a captcha id exists and its input is showing. The id
        // itself is sent whenever the tag is set.
        if (null != mVerifyImg.tag && mVerifyImg.isShown) {
            req.captcha = mVerifyImg.getEditTextString()
        }
        req.requestId = mVerifyImg.tag?.toString()
        presenter.register(LoginService.registerSendCode, req)
    }

    override fun onVerifyImage(path: String, result: VerifyImgInfo) {
        // An empty image hides the captcha input, yet the request id below is still stored.
        if (result.image.length > 0) {
            mVerifyImg.setVisibleOrGone(true)
            var image = result.image
            // strip a data-URI prefix such as "data:image/png;base64,"
            if (image.contains(",")) {
                // Only the text after the first comma is kept, since indexOf finds the earliest
                // comma.
                image = result.image.substring(result.image.indexOf(",") + 1)
            }
            val bytes = Base64.decode(image, Base64.DEFAULT)
            val bitmap: Bitmap = BitmapFactory.decodeByteArray(bytes, 0, bytes.size)
            mVerifyImg.setImg(bitmap)
        } else {
            mVerifyImg.setVisibleOrGone(false)
        }
        mVerifyImg.tag = result.requestId
    }

    override fun onRegisterClicked() {
        presenter.register(LoginService.registerCheckCode, RegisterReq(mAccount.getEditTextString(), mVerifyCode.getEditTextString(), null, null, "yxt"))
    }
}
