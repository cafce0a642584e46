/*
 * Declares the company calls as RxJava Observables keyed by a Long company id. The relative
 * endpoint paths are compile-time constants on the same base string as the account and staff
 * services.
 */
package com.kotlin.usercenter.service

import com.kotlin.business.data.business.CompanyInfoBean
import com.kotlin.usercenter.data.protocol.company.CommonCompayReq
import com.kotlin.usercenter.data.protocol.company.CommonCompayResp
import com.kotlin.usercenter.data.protocol.company.WxaQrcode
import io.reactivex.rxjava3.core.Observable

interface CompanyService {
    fun getCompanyInfo(companyId: Long): Observable<CompanyInfoBean>

    fun getWxaQrcode(companyId: Long): Observable<WxaQrcode>

    fun submitCompany(companyreq: CommonCompayReq): Observable<CommonCompayResp>

    fun postCompany(companyinfoBean: CompanyInfoBean): Observable<CommonCompayResp>

    fun getCompanyList(): Observable<List<CompanyInfoBean>>

    fun updateCompany(companyId: Long, companyinfoBean: CompanyInfoBean): Observable<CommonCompayResp>

    companion object {
        const val baseUrl: String = "web/ucenter-srv/"
        const val companyNames: String = baseUrl + "v0/company/names"
        const val switchCompany: String = baseUrl + "v0/company/switch"
        const val createCompany: String = baseUrl + "v0/company/create"
        // The {companyId} placeholder here and in the two paths below has to be replaced by the
        // Long id that getCompanyInfo, updateCompany or getWxaQrcode receives.
        const val companyById: String = baseUrl + "v0/company/get/{companyId}"
        const val updateCompanyUrl: String = baseUrl + "v0/company/update/{companyId}"
        const val companyWxaQrcode: String = baseUrl + "v0/company/wxaqrcode/{companyId}"
    }
}
