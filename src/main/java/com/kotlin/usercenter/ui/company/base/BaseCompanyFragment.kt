/*
 * Base for company screens that live in a regular fragment. injectComponent builds a
 * CompanyComponent from mActivityComponent with a new CompanyServiceModule, passes it to the
 * subclass hook, and then binds the CompanyPresenter to this fragment as its view. The
 * CompanyCallback results below are empty defaults, so a subclass overrides only the ones its
 * requests return.
 */
package com.kotlin.usercenter.ui.company.base

import app.di.module.CompanyServiceModule
import app.company.callback.CompanyCallback
import com.kotlin.base.data.protocol.upload.UploadTokenResult
import com.kotlin.base.data.protocol.user.DistrictBeanInfo
import com.kotlin.base.data.protocol.user.IndustryInfo
import com.kotlin.base.ui.fragment.BaseMvpFragment
import com.kotlin.business.data.business.CompanyInfoBean
import com.kotlin.business.data.business.SystemResourceUsage
import com.kotlin.usercenter.data.protocol.company.CommonCompayResp
import com.kotlin.usercenter.data.protocol.company.WxaQrcode
import com.kotlin.usercenter.injection.component.company.CompanyComponent
import com.kotlin.usercenter.injection.component.company.DaggerCompanyComponent
import com.kotlin.usercenter.ui.company.present.CompanyPresenter

abstract class BaseCompanyFragment : BaseMvpFragment<CompanyPresenter>(),CompanyCallback{

    /**
     * Null before injectComponent; each call builds and stores a new component.
     */
    var companyComponent: CompanyComponent? = null

    override fun injectComponent() {
        companyComponent = DaggerCompanyComponent.builder()
                .activityComponent(mActivityComponent)
                .companyServiceModule(CompanyServiceModule())
                .build()

        injectComponent(companyComponent)
        // Runs after the subclass hook, so the view is set only once subclass injection is done.
        mPresenter.setView(this)
    }

    /**
     * Empty default; override it in the subclass that needs company details.
     */
    override fun onCompanyInfo(path: String, result: CompanyInfoBean) {

    }

    override fun onSystemResourceUsage(path: String, result: SystemResourceUsage) {

    }

    override fun onCompanyInfoList(path: String, companyInfoBeanList: List<CompanyInfoBean>) {
    }

    override fun onCommonCompanyResult(path: String, result: CommonCompayResp) {
    }

    override fun onIndustryInfo(path: String, result: IndustryInfo) {

    }

    override fun onDistrictInfo(path: String, result: DistrictBeanInfo) {

    }

    override fun onWxaQrcode(path: String, result: WxaQrcode) {

    }

    override fun onCommonUploadTokenResult(path: String, imagePath: String, result: UploadTokenResult) {
    }

    // Lets the subclass inject itself with the freshly built component
    abstract fun injectComponent(companyComponent: CompanyComponent?)
}
