/*
 * Builds the finance list fragment for a FinanceFragmentType and passes it the shared list request
 * through its arguments Bundle. Every branch stores the request under the same key. Only the
 * receipt verification screen also receives the client.
 */
package com.kotlin.suppliercenter.ui.client.detail.finance.base

import android.os.Bundle
import com.kotlin.business.data.finance.base.CommonFinanceListReq
import com.kotlin.suppliercenter.data.protocol.client.Client
import com.kotlin.suppliercenter.ui.client.detail.finance.BalanceFragment
import com.kotlin.suppliercenter.ui.client.detail.finance.DebitFragment
import com.kotlin.suppliercenter.ui.client.detail.finance.ReceiptFragment
import com.kotlin.suppliercenter.ui.client.detail.finance.ReceiptVerificationFragment
import com.kotlin.suppliercenter.ui.client.detail.finance.StatementFragment
import com.kotlin.suppliercenter.ui.client.detail.finance.TransactionFragment

/**
 * 客户模块Fragment生产工厂
 */
object FragmentFactory {
    /**
     * The when covers all six FinanceFragmentType constants, and each branch yields a new
     * fragment, so the result is never null as written. mClient is used only for
     * receiptVerificationFragment and may be null there.
     */
    fun createFragment(financeFragmentType: FinanceFragmentType, commonFinanceListReq: CommonFinanceListReq, mClient:Client?=null): BaseFinanceFragment? {
       return when(financeFragmentType){
           FinanceFragmentType.receiptFragment->{
               ReceiptFragment().also { fragment->
                   Bundle().also {bundle->
                       bundle.putSerializable("COMMONFINANCELISTREQ",commonFinanceListReq)
                       fragment.arguments =bundle
                   }
               }
           }
           FinanceFragmentType.balanceFragment->{
               BalanceFragment().also { fragment->
                   Bundle().also {bundle->
                       bundle.putSerializable("COMMONFINANCELISTREQ",commonFinanceListReq)
                       fragment.arguments =bundle
                   }
               }
           }
           FinanceFragmentType.debitFragment->{
               DebitFragment().also { fragment->
                   Bundle().also {bundle->
                       bundle.putSerializable("COMMONFINANCELISTREQ",commonFinanceListReq)
                       fragment.arguments =bundle
                   }
               }
           }
           FinanceFragmentType.statementFragment->{
               StatementFragment().also { fragment->
                   Bundle().also {bundle->
                       bundle.putSerializable("COMMONFINANCELISTREQ",commonFinanceListReq)
                       fragment.arguments =bundle
                   }
               }
           }
           FinanceFragmentType.transactionFragment->{
               TransactionFragment().also { fragment->
                   Bundle().also {bundle->
                       bundle.putSerializable("COMMONFINANCELISTREQ",commonFinanceListReq)
                       fragment.arguments =bundle
                   }
               }
           }
           FinanceFragmentType.receiptVerificationFragment->{
               ReceiptVerificationFragment().also { fragment->
                   Bundle().also {bundle->
                       bundle.putSerializable("COMMONFINANCELISTREQ",commonFinanceListReq)
                       // This is stored even when mClient is null, which is its default, so the
                       // receiving fragment has to cope with a missing client.
                       bundle.putSerializable("client",mClient)
                       fragment.arguments =bundle
                   }
               }
           }
       }
    }
}
