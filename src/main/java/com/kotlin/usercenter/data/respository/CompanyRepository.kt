/*
 * Exposes company reads and writes from CompanyApi as Observables of BaseResp. Every method builds
 * a new service from RetrofitFactory.instance and returns the request stream untouched.
 * Scheduling, error handling and BaseResp unwrapping are left to the subscriber.
 */
package com.kotlin.usercenter.data.respository

import app.api3.CompanyApi
import com.kotlin.base.data.net.RetrofitFactory
import com.kotlin.base.data.protocol.BaseResp
import com.kotlin.business.data.business.CompanyInfoBean
import com.kotlin.usercenter.data.protocol.company.CommonCompayReq
import com.kotlin.usercenter.data.protocol.company.CommonCompayResp
import com.kotlin.usercenter.data.protocol.company.WxaQrcode

import io.reactivex.rxjava3.core.Observable

import javax.inject.Inject

class CompanyRepository @Inject constructor() {

    fun getCompanyInfo(companyId: Long): Observable<BaseResp<CompanyInfoBean>> {
        return RetrofitFactory.instance.create(CompanyApi::class.java)
            .getCompany(companyId)
    }

    fun getCompanyList(): Observable<BaseResp<List<CompanyInfoBean>>> {
        return RetrofitFactory.instance.create(CompanyApi::class.java)
            .getCompanyNames()
    }

    fun getWxaQrcode(companyId: Long): Observable<BaseResp<WxaQrcode>> {
        return RetrofitFactory.instance.create(CompanyApi::class.java)
            .getWxaQrcode(companyId)
    }

    /**
     * Updating and adding send the same CompanyInfoBean body and both reply with CommonCompayResp.
     * Update also passes companyId to pick the record.
     */
    fun updateCompany(companyId: Long, companyinfoBean: CompanyInfoBean): Observable<BaseResp<CommonCompayResp>> {
        return RetrofitFactory.instance.create(CompanyApi::class.java)
            .updateCompany(companyId, companyinfoBean)
    }


    fun addCompany(companyinfoBean: CompanyInfoBean): Observable<BaseResp<CommonCompayResp>> {
        return RetrofitFactory.instance.create(CompanyApi::class.java)
            .createCompany(companyinfoBean)
    }

    /**
     * The body goes to CompanyApi.switchCompany rather than to a create or update call, and the
     * reply is read as CommonCompayResp.
     */
    fun submitCompanyForm(commonCompayreq: CommonCompayReq): Observable<BaseResp<CommonCompayResp>> {
        return RetrofitFactory.instance.create(CompanyApi::class.java)
            .switchCompany(commonCompayreq)

    }
}
