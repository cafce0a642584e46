package com.kotlin.usercenter.ui.logininfo.regsister

import android.os.Bundle
import android.widget.Button
import android.widget.EditText
import app.di.module.UserServiceModule
import com.alibaba.android.arouter.facade.annotation.Route
import com.kotlin.base.data.protocol.user.DistrictBeanInfo
import com.kotlin.base.data.protocol.user.IndustryInfo
import com.kotlin.usercenter.R
import com.kotlin.usercenter.data.protocol.login.LoginInfo
import com.kotlin.usercenter.data.protocol.login.RegisterInfoReq
import com.kotlin.usercenter.injection.component.user.DaggerUserComponent2
import com.kotlin.usercenter.service.LoginService
import com.kotlin.usercenter.ui.logininfo.base.BaseAccountLoginActivity
import com.kotlin.usercenter.ui.logininfo.presenter.RegisterInfoPresenter
import com.kotlin.usercenter.utils.UserLoginHelper
import usercenter.callback.UserInfoCallback

/**
 * 注册：填写店铺信息（登录或注册结果 type "2" 时打开），提交后进入加载页
 */
@Route(path = "/userCenter/register/info")
class RegisterInfoActivity : BaseAccountLoginActivity<RegisterInfoPresenter>(), UserInfoCallback {

    private val companyName by lazy { findViewById<EditText>(R.id.et_company_name) }
    private val contact by lazy { findViewById<EditText>(R.id.et_contact) }
    private val submitBtn by lazy { findViewById<Button>(R.id.btn_register_submit) }

    override fun getLayoutResId(): Int = R.layout.activity_register_info

    override fun initView2() {
        DaggerUserComponent2.builder().activityComponent(activityComponent)
            .userServiceModule(UserServiceModule()).build().injectRegisterInfoActivity(this)
        presenter.setView(this)
    }

    override fun initPreViews(savedInstanceState: Bundle?) {
        super.initPreViews(savedInstanceState)
        submitBtn.setOnClickListener {
            presenter.register(LoginService.registerCompany,
                RegisterInfoReq(companyName = companyName.text.toString().trim(), contact = contact.text.toString().trim(), brand = "yxt"))
        }
    }

    override fun onUserInfo(path: String, result: LoginInfo) {
        if (result.type == "1") {
            UserLoginHelper.saveLoginInfo(result)
            finish()
            openLoadingPage()
        }
    }

    override fun onIndustryList(path: String, result: IndustryInfo) {
    }

    override fun onDistrictList(path: String, result: DistrictBeanInfo) {
    }
}
