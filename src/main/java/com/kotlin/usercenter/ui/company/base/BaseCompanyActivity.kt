/*
 * Serves as a shared base for company screens hosted in an activity. It builds a Dagger
 * CompanyComponent from the activity-level component plus a new CompanyServiceModule, hands it to
 * the subclass hook for injection, and then binds the CompanyPresenter to this activity as its
 * view. CompanyCallback results arrive through the empty overrides below, so a subclass overrides
 * only the ones its own requests produce.
 */
package com.kotlin.usercenter.ui.company.base

import app.di.module.CompanyServiceModule
import app.company.callback.CompanyCallback
import com.kotlin.base.data.protocol.upload.UploadTokenResult
import com.kotlin.base.data.protocol.user.DistrictBeanInfo
import com.kotlin.base.data.protocol.user.IndustryInfo
import com.kotlin.base.ui.activity.BaseMvpActivity
import com.kotlin.business.data.business.CompanyInfoBean
import com.kotlin.business.data.business.SystemResourceUsage
import com.kotlin.usercenter.data.protocol.company.CommonCompayResp
import com.kotlin.usercenter.data.protocol.company.WxaQrcode
import com.kotlin.usercenter.injection.component.company.CompanyComponent
import com.kotlin.usercenter.injection.component.company.DaggerCompanyComponent
import com.kotlin.usercenter.ui.company.present.CompanyPresenter

abstract class BaseCompanyActivity : BaseMvpActivity<CompanyPresenter>(),CompanyCallback {
    /**
     * Null until injectComponent runs, and kept afterwards so subclasses can reuse this component
     * instead of building another.
     */
    var component: CompanyComponent? = null

    override fun injectComponent() {
        component = DaggerCompanyComponent.builder()
                .activityComponent(activityComponent)
                .companyServiceModule(CompanyServiceModule())
                .build()
        // Subclass injection comes first and setView last, so the presenter is read only after the
        // subclass hook has run.
        injectComponent(component)
        presenter.setView(this)
    }


    /**
     * Empty default for every CompanyCallback result; a subclass that requests company details
     * overrides it.
     */
    override fun onCompanyInfo(path: String, result: CompanyInfoBean) {

    }

    /**
     * Always reports a dark navigation bar for every activity built on this base.
     */
    override fun isNavigationBarDark(): Boolean? {
        return true
    }

    override fun onSystemResourceUsage(path: String, result: SystemResourceUsage) {

    }

    override fun onObjectInfo(path: String, info: Any) {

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
