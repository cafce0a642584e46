/*
 * Fetches account and company information from CompanyAccountApi. Each Observable already has
 * applySchedulers applied, so callers can subscribe directly.
 */
package com.kotlin.business.respository

import app.api2.CompanyAccountApi
import com.kotlin.base.data.net.RetrofitFactory
import com.kotlin.base.ext.applySchedulers
import com.kotlin.business.data.business.AccountInfoBean
import com.kotlin.business.data.business.CompanyInfoBean
import io.reactivex.rxjava3.core.Observable

class AccountRepository {
    /**
     * Built once per repository instance, at construction, and shared by both methods.
     */
    val api = RetrofitFactory.instance.create(CompanyAccountApi::class.java)

    fun getAccountInfo(): Observable<AccountInfoBean> {
        return api.getAccountInfo().applySchedulers()
    }

    /**
     * companyId is forwarded unchanged to the API.
     */
    fun getCompanyInfo(companyId: Long): Observable<CompanyInfoBean> {
        return api.getCompanyInfo(companyId).applySchedulers()
    }
}
