/*
 * Company creation screen that reuses the BaseCompanyModifyActivity form, supplying only its own
 * injection and a creation-specific banner.
 */
package com.kotlin.usercenter.ui.company

import android.view.View
import android.widget.FrameLayout
import com.alibaba.android.arouter.facade.annotation.Route
import com.kotlin.usercenter.R
import com.kotlin.usercenter.injection.component.company.CompanyComponent

@Route(path = "/userCenter/store/create")
open class CompanyCreateActivity : BaseCompanyModifyActivity() {
    override fun injectComponent(companyComponent: CompanyComponent?) {
        companyComponent?.injectCompanyCreateActivity(this)
    }

    /**
     * Inflated without attaching and then added, so the container's layout params apply to the
     * banner.
     */
    override fun initBannerView(mBannerContainer: FrameLayout) {
        val bannerView: View = layoutInflater.inflate(R.layout.layout_company_baner_create, mBannerContainer, false)
        mBannerContainer.addView(bannerView)
    }
}
