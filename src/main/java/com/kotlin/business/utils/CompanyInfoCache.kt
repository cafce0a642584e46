package com.kotlin.business.utils

import com.kotlin.base.utils.AppPrefsUtils
import com.kotlin.business.data.business.CompanyInfoBean

object CompanyInfoCache {

    /**
     * Builds a new bean on every call, and each field comes from its own key.
     */
    fun loadCompanyInfo(): CompanyInfoBean {
        val companyInfoBean = CompanyInfoBean()
        companyInfoBean.companyName = AppPrefsUtils.getString2(
            "companyName"
        )
        companyInfoBean.address = AppPrefsUtils.getString2(
            "companyAddress"
        )
        companyInfoBean.companyId = AppPrefsUtils.getString2(
            "companyId"
        )
        companyInfoBean.logo = AppPrefsUtils.getString2(
            "logo"
        )
        companyInfoBean.mobile = AppPrefsUtils.getString2(
            "mobile"
        )
        return companyInfoBean
    }

    /**
     * A null field is skipped, so the value from an earlier save stays stored. The loaded bean can
     * therefore mix data from two saves.
     */
    fun saveCompanyInfo(result: CompanyInfoBean) {
        if (result.companyName != null) {
            AppPrefsUtils.putString2(
                "companyName",
                result.companyName!!
            )
        }
        if (result.address != null) {
            AppPrefsUtils.putString2(
                "companyAddress",
                result.address!!
            )
        }
        if (result.companyId != null) {
            AppPrefsUtils.putString2(
                "companyId",
                result.companyId!!
            )
        }
        if (result.logo != null) {
            AppPrefsUtils.putString2("logo", result.logo!!)
        }
        if (result.mobile != null) {
            AppPrefsUtils.putString2("mobile", result.mobile!!)
        }
    }

    /**
     * These literal keys must match those in saveCompanyInfo and loadCompanyInfo; they are not in
     * StorageKeys.
     */
    fun clearCompanyInfo() {
        AppPrefsUtils.putString2("companyName", "")
        AppPrefsUtils.putString2("companyAddress", "")
        AppPrefsUtils.putString2("companyId", "")
        AppPrefsUtils.putString2("logo", "")
        AppPrefsUtils.putString2("mobile", "")
    }
}
