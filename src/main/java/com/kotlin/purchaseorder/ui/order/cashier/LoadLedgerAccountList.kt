package com.kotlin.purchaseorder.ui.order.cashier

import com.kotlin.business.data.finance.AccountReq
import com.kotlin.business.data.finance.base.LedgerAccount
import com.kotlin.business.respository.FinanceAccountRepository

/**************************************
 *  加载账户列表
 *
 *************************************/
suspend fun loadLedgerAccountList(): List<LedgerAccount> = FinanceAccountRepository.getLedgerAccounts(AccountReq()).blockingFirst()
