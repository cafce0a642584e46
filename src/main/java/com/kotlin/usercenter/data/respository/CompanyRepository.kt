package com.kotlin.usercenter.data.respository

import app.api3.CompanyApi
import com.kotlin.base.data.net.RetrofitFactory
import com.kotlin.base.data.protocol.BaseResp
import com.kotlin.business.data.business.CompanyInfoBean
import com.kotlin.usercenter.data.protocol.company.CommonCompayReq
import com.kotlin.usercenter.data.protocol.company.CommonCompayResp
import com.kotlin.usercenter.data.protocol.company.WxaQrcode

import io.reactivex.rxjava3.core.g0_2

import javax.inject.Inject

/**
 * Each method creates a fresh CompanyApi per call and leaves the BaseResp wrapper for the caller
 * to unpack.
 */
class CompanyRepository @Inject constructor() {

    fun getCompanyInfo(companyId: Long): g0_2<BaseResp<CompanyInfoBean>> {
        return RetrofitFactory.instance.create(CompanyApi::class.java)
            .getCompany(companyId)
    }

    /**
     * Backed by CompanyApi.getCompanyNames, yet typed as a full CompanyInfoBean list.
     */
    fun getCompanyList(): g0_2<BaseResp<List<CompanyInfoBean>>> {
        return RetrofitFactory.instance.create(CompanyApi::class.java)
            .getCompanyNames()
    }

    fun getWxaQrcode(companyId: Long): g0_2<BaseResp<WxaQrcode>> {
        return RetrofitFactory.instance.create(CompanyApi::class.java)
            .getWxaQrcode(companyId)
    }

    /**
     * companyId selects the record; the whole bean is sent with it.
     */
    fun updateCompany(companyId: Long, companyinfoBean: CompanyInfoBean): g0_2<BaseResp<CommonCompayResp>> {
        return RetrofitFactory.instance.create(CompanyApi::class.java)
            .updateCompany(companyId, companyinfoBean)
    }


    fun addCompany(companyinfoBean: CompanyInfoBean): g0_2<BaseResp<CommonCompayResp>> {
        return RetrofitFactory.instance.create(CompanyApi::class.java)
            .createCompany(companyinfoBean)
    }

    /**
     * Sends the form through CompanyApi.switchCompany.
     */
    fun submitCompanyForm(commonCompayreq: CommonCompayReq): g0_2<BaseResp<CommonCompayResp>> {
        return RetrofitFactory.instance.create(CompanyApi::class.java)
            .switchCompany(commonCompayreq)

    }
}
