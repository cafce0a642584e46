/*
 * Saves five company fields as separate preference strings and rebuilds a CompanyInfoBean from
 * them. Only non-null fields are written, so a null field in a newer result leaves the earlier
 * stored value in place. clearCompanyInfo overwrites all five keys with empty strings rather than
 * removing them. loadCompanyInfo always builds a new bean, filling each field with whatever
 * getString returns for its key. AccountManager calls saveCompanyInfo after each company fetch.
 */
package com.kotlin.business.utils

import com.kotlin.base.utils.AppPrefsUtils
import com.kotlin.business.data.business.CompanyInfoBean

object CompanyInfoCache {

    fun loadCompanyInfo(): CompanyInfoBean {
        // The keys are literal strings here, not StorageKeys constants, so save, load and clear
        // must keep the same five literals.
        val companyInfoBean = CompanyInfoBean()
        companyInfoBean.companyName = AppPrefsUtils.getString(
            "companyName"
        )
        companyInfoBean.address = AppPrefsUtils.getString(
            "companyAddress"
        )
        companyInfoBean.companyId = AppPrefsUtils.getString(
            "companyId"
        )
        companyInfoBean.logo = AppPrefsUtils.getString(
            "logo"
        )
        companyInfoBean.mobile = AppPrefsUtils.getString(
            "mobile"
        )
        return companyInfoBean
    }

    fun saveCompanyInfo(result: CompanyInfoBean) {
        // The fields are mutable properties, so Kotlin will not smart-cast them after the null
        // check, which is why the value is read again with !!.
        if (result.companyName != null) {
            AppPrefsUtils.putString(
                "companyName",
                result.companyName!!
            )
        }
        if (result.address != null) {
            AppPrefsUtils.putString(
                "companyAddress",
                result.address!!
            )
        }
        if (result.companyId != null) {
            AppPrefsUtils.putString(
                "companyId",
                result.companyId!!
            )
        }
        if (result.logo != null) {
            AppPrefsUtils.putString("logo", result.logo!!)
        }
        if (result.mobile != null) {
            AppPrefsUtils.putString("mobile", result.mobile!!)
        }
    }

    fun clearCompanyInfo() {
        AppPrefsUtils.putString("companyName", "")
        AppPrefsUtils.putString("companyAddress", "")
        AppPrefsUtils.putString("companyId", "")
        AppPrefsUtils.putString("logo", "")
        AppPrefsUtils.putString("mobile", "")
    }
}
