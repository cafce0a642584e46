/*
 * Collects shop registration details into one RegisterInfoReq that lives as long as the screen.
 * The two pickers write industryCode and areaCode into it as the user chooses, and a submit tap
 * adds the trimmed company name and contact before sending it. Industry and district lists are
 * fetched on each tap of their fields and come back through onIndustryList and onDistrictList,
 * which turn each reply into picker data. A register reply of type "1" saves the login and moves
 * on to the loading page.
 */
package com.kotlin.usercenter.ui.logininfo.regsister

import android.os.Bundle
import android.widget.Button
import android.widget.EditText
import android.widget.TextView
import app.di.module.UserServiceModule
import com.alibaba.android.arouter.facade.annotation.Route
import com.kotlin.base.data.protocol.user.DistrictBean
import com.kotlin.base.data.protocol.user.DistrictBeanInfo
import com.kotlin.base.data.protocol.user.IndustryBean
import com.kotlin.base.data.protocol.user.IndustryInfo
import com.kotlin.base.data.protocol.user.OptionsPickerViewModel
import com.kotlin.base.service.ApiService
import com.kotlin.usercenter.R
import com.kotlin.usercenter.data.protocol.login.LoginInfo
import com.kotlin.usercenter.data.protocol.login.RegisterInfoReq
import com.kotlin.usercenter.injection.component.user.DaggerUserComponent
import com.kotlin.usercenter.service.LoginService
import com.kotlin.usercenter.ui.logininfo.base.BaseAccountLoginActivity
import com.kotlin.usercenter.ui.logininfo.presenter.RegisterInfoPresenter
import com.kotlin.usercenter.utils.UserLoginHelper
import picker.OnOptionsSelectListener
import usercenter.callback.UserInfoCallback

/**
 * 注册：填写店铺信息（登录或注册结果 type "2" 时打开）：店铺名称、联系人、所属行业与地区（点选时取列表，
 * 在选择器中选），提交后进入加载页
 */
@Route(path = "/userCenter/register/info")
class RegisterInfoActivity : BaseAccountLoginActivity<RegisterInfoPresenter>(), UserInfoCallback {

    private val companyName by lazy { findViewById<EditText>(R.id.et_company_name) }
    private val contact by lazy { findViewById<EditText>(R.id.et_contact) }
    private val submitBtn by lazy { findViewById<Button>(R.id.btn_register_submit) }
    private val industry by lazy { findViewById<TextView>(R.id.tv_industry) }
    private val area by lazy { findViewById<TextView>(R.id.tv_area) }
    /**
     * Reused for every submit, so codes picked earlier are kept even after a failed submit.
     */
    private val req = RegisterInfoReq(brand = "yxt")

    override fun getLayoutResId(): Int = R.layout.activity_register_info

    override fun injectComponent() {
        // Injection runs before setView because presenter can only be used once it has been
        // injected.
        DaggerUserComponent.builder().activityComponent(activityComponent)
            .userServiceModule(UserServiceModule()).build().injectRegisterInfoActivity(this)
        presenter.setView(this)
    }

    override fun initPreViews(savedInstanceState: Bundle?) {
        super.initPreViews(savedInstanceState)
        submitBtn.setOnClickListener {
            presenter.register(LoginService.registerCompany,
                req.apply { companyName = this@RegisterInfoActivity.companyName.text.toString().trim(); contact = this@RegisterInfoActivity.contact.text.toString().trim() })
        }
        // Each tap fetches the list again; nothing is cached between taps.
        industry.setOnClickListener { presenter.fetchIndustries(ApiService.INDUSTRY_LIST) }
        area.setOnClickListener { presenter.fetchDistricts(ApiService.DISTRICT_LIST) }
    }

    override fun onUserInfo(path: String, result: LoginInfo) {
        // Any other result type leaves the screen open, and nothing further happens here.
        if (result.type == "1") {
            UserLoginHelper.saveLoginInfo(result)
            finish()
            openLoadingPage()
        }
    }

    override fun onIndustryList(path: String, result: IndustryInfo) {
        hideLoading()
        val second = HashMap<String, List<IndustryBean>>()
        // Copies each second-level entry under its parent code, dropping entries whose wrapper
        // holds no list.
        result.second?.forEach { (code, list) -> list.list?.let { second[code] = it } }
        CustomPickerDialogFragment.create<IndustryBean>().withTitle("所属行业")
            .withOptionsBean(OptionsPickerViewModel(result.first, second, null, "所属行业", 2))
            .withListener(OnOptionsSelectListener { _, _, _, item2, _, _ ->
                req.industryCode = item2?.industryCode
                // Only the second-column choice is stored; if that column is empty, both the code
                // and the label become null.
                industry.text = item2?.wheelText
            }).show(supportFragmentManager, "industry")
    }

    override fun onDistrictList(path: String, result: DistrictBeanInfo) {
        hideLoading()
        val second = HashMap<String, List<DistrictBean>>()
        // Second- and third-level entries are copied the same way as the industry entries.
        result.second?.forEach { (code, list) -> list.list?.let { second[code] = it } }
        val three = HashMap<String, List<DistrictBean>>()
        result.three?.forEach { (code, list) -> list.list?.let { three[code] = it } }
        CustomPickerDialogFragment.create<DistrictBean>().withTitle("所属地区")
            .withOptionsBean(OptionsPickerViewModel(result.first, second, three, "所属地区", 3))
            .withListener(OnOptionsSelectListener { _, item1, _, item2, _, item3 ->
                req.areaCode = (item3 ?: item2 ?: item1)?.areaCode
                // The code comes from the deepest level chosen, and the label joins the chosen
                // names with spaces, so A, B and C give "A B C".
                area.text = listOfNotNull(item1, item2, item3).joinToString(" ") { it.wheelText }
            }).show(supportFragmentManager, "area")
    }
}
