/*
 * Gives dialog fragments the same company wiring as the activity base. injectComponent builds a
 * CompanyComponent from mActivityComponent and a new CompanyServiceModule, lets the subclass
 * inject itself, and then binds the CompanyPresenter to this dialog. The dialog window is also
 * kept at full width and a fixed dimension-resource height whenever the configuration changes, and
 * the inherited immersion-bar setup is replaced with nothing. All CompanyCallback results default
 * to empty bodies.
 */
package com.kotlin.usercenter.ui.company.base

import android.content.res.Configuration
import android.view.ViewGroup
import app.di.module.CompanyServiceModule
import app.company.callback.CompanyCallback
import com.kotlin.base.data.protocol.upload.UploadTokenResult
import com.kotlin.base.data.protocol.user.DistrictBeanInfo
import com.kotlin.base.data.protocol.user.IndustryInfo
import com.kotlin.base.ui.fragment.BaseDialogMvpFragment
import com.kotlin.base.utils.DisplayUtils
import com.kotlin.business.data.business.CompanyInfoBean
import com.kotlin.business.data.business.SystemResourceUsage
import com.kotlin.usercenter.R
import com.kotlin.usercenter.data.protocol.company.CommonCompayResp
import com.kotlin.usercenter.data.protocol.company.WxaQrcode
import com.kotlin.usercenter.injection.component.company.CompanyComponent
import com.kotlin.usercenter.injection.component.company.DaggerCompanyComponent
import com.kotlin.usercenter.ui.company.present.CompanyPresenter

abstract class BaseCompanyDialog : BaseDialogMvpFragment<CompanyPresenter>(),CompanyCallback{
    /**
     * Null until injectComponent runs; it then holds the built component for later use by
     * subclasses.
     */
    var companyComponent: CompanyComponent? = null

    override fun injectComponent() {
        companyComponent = DaggerCompanyComponent.builder()
                .activityComponent(mActivityComponent)
                .companyServiceModule(CompanyServiceModule())
                .build()

        // Subclass injection precedes setView, so mPresenter is bound only after the hook has run.
        injectComponent(companyComponent)
        mPresenter.setView(this)
    }

    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        // Reapplies the size after a configuration change, using full width and the dp_500
        // dimension in pixels. Nothing happens while mWindow is null.
        mWindow?.setLayout(ViewGroup.LayoutParams.MATCH_PARENT,height)
    }

    override fun onCompanyInfo(path: String, result: CompanyInfoBean) {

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

    /**
     * Empty override, so the inherited implementation does not run for these dialogs.
     */
    override fun initImmersionBar() {
    }

    /**
     * Recomputed from the dimension resource on every read rather than stored.
     */
    val height: Int
        get() = DisplayUtils.getDimensionResPixels(R.dimen.dp_500)

    // Lets the subclass inject itself with the freshly built component
    abstract fun injectComponent(companyComponent: CompanyComponent?)
}
