/*
 * Passes a company chosen in the company-list dialog back to HomeActivity, which sends the switch
 * request and keeps the id for onCommonCompanyResult.
 */
package com.zenvidex.xstore.ui.home.activity

import com.kotlin.business.data.business.CompanyInfoBean
import com.kotlin.usercenter.data.protocol.company.CommonCompayReq
import com.kotlin.usercenter.ui.company.CompanyListSwitchFragment
import com.zenvidex.xstore.ui.base.BaseDataPresenter as CommonPresenter

class CompanySwitchListener : CompanyListSwitchFragment.SwitchCallback {

    private val activity:HomeActivity;

    constructor(activity: HomeActivity) {
        this.activity = activity;
    }

    override fun onCompanySelected(company: CompanyInfoBean) {
        (activity.presenter as CommonPresenter?)?.switchCompany("web/ucenter-srv/v0/company/switch", CommonCompayReq(company.companyId))
        // This is set even when the presenter cast yields null and no request goes out.
        activity.selectedCompanyId = company.companyId
    }
}
