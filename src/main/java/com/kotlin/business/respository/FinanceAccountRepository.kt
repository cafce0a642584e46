/*
 * Singleton that lists ledger accounts through FinanceApi, with applySchedulers applied before
 * returning.
 */
package com.kotlin.business.respository

import app.api2.FinanceApi
import com.kotlin.base.data.net.RetrofitFactory
import com.kotlin.base.ext.applySchedulers
import com.kotlin.business.data.finance.AccountReq
import com.kotlin.business.data.finance.base.LedgerAccount
import io.reactivex.rxjava3.core.Observable

object FinanceAccountRepository {
    /**
     * Created once, on first access to the object.
     */
    val api = RetrofitFactory.instance.create(FinanceApi::class.java)

    fun getLedgerAccounts(req: AccountReq): Observable<List<LedgerAccount>> {
        // Calls the same API method as FinanceRepository.getLedgerAccountList, but returns
        // Observable<List<LedgerAccount>> rather than the BaseResp type.
        return api.listLedgerAccounts(req).applySchedulers()
    }
}
