/*
 * Loads the account through AccountRepository and retries a failed request up to five times. It
 * keeps the account in memory, then loads that account's company and saves the company both in
 * memory and through CompanyInfoCache before it emits the account again. accountInfoBean and
 * companyInfoBean are lateinit, so reading either before a fetch has set it throws. hasAccountInfo
 * tells whether the account is set. refreshAccountInfo subscribes to the whole chain, and its
 * observer also writes the account to AccountInfoCache or shows the error.
 */
package com.kotlin.business.utils

import android.annotation.SuppressLint
import com.kotlin.base.ext.subscribeWithLifecycleBinding
import com.kotlin.base.rx.SimpleObserver
import com.kotlin.base.utils.ErrorUtils
import com.kotlin.business.data.business.AccountInfoBean
import com.kotlin.business.data.business.CompanyInfoBean
import com.kotlin.business.respository.AccountRepository
import io.reactivex.rxjava3.core.Observable

@SuppressLint("CheckResult")
@Suppress("unused")
object AccountManager {

    lateinit var accountInfoBean: AccountInfoBean
        private set

    lateinit var companyInfoBean: CompanyInfoBean
        private set

    val repository = AccountRepository()

    private fun saveCompanyInfo(result: CompanyInfoBean) {
        companyInfoBean = result
        CompanyInfoCache.saveCompanyInfo(companyInfoBean)
    }


    /**
     * 获取账户信息，并同步拉取所属公司信息
     */
    fun fetchAccountInfo() =
        repository.getAccountInfo()
            .retry(5)
            .doOnNext {
                saveAccountInfo(it)
            }
            .flatMap {
                // A null companyId is sent as 0. The inner flatMap drops the company value and
                // emits the account `it`, so the account reaches subscribers only once the company
                // request has emitted.
                getCompanyInfo(accountInfoBean.companyId ?: 0)
                    .flatMap { compInfo ->
                        Observable.just(it)
                    }
            }


    private fun saveAccountInfo(result: AccountInfoBean) {
        accountInfoBean = result
    }

    fun hasAccountInfo(): Boolean {
        // Uses the property reference's isInitialized, which is the only check that avoids the
        // lateinit exception.
        return this::accountInfoBean.isInitialized
    }

    fun getCompanyInfo(
        companyId: Long
    ) = repository.getCompanyInfo(companyId)
        .doOnNext { saveCompanyInfo(it) }


    fun refreshAccountInfo() {
        fetchAccountInfo()
            .subscribeWithLifecycleBinding(AccountInfoObserver())
    }


    /**
     * Receives each account that fetchAccountInfo emits after the company step, so it persists the
     * account only when both requests succeed.
     */
    class AccountInfoObserver : SimpleObserver<AccountInfoBean>() {
        override fun onNext(result: AccountInfoBean) {
            AccountInfoCache.saveAccountInfo(result)
        }

        override fun onError(throwable: Throwable) {
            ErrorUtils.showError(throwable)
        }
    }
}
