/*
 * Builds the finance fragment for a given screen type. Every branch creates a new fragment and
 * stores the query request in its arguments Bundle as a Serializable under the key
 * COMMONFINANCELISTREQ. The request therefore travels with the fragment's arguments rather than
 * being set on it directly. Only the receipt verification screen also receives the client.
 */
package com.kotlin.elritor.ui.client.detail.finance.base

import android.os.Bundle
import com.kotlin.business.data.finance.base.CommonFinanceListReq
import com.kotlin.elritor.data.protocol.client.Client
import com.kotlin.clientcenter.ui.client.detail.finance.BalanceFragment
import com.kotlin.clientcenter.ui.client.detail.finance.DebitFragment
import com.kotlin.clientcenter.ui.client.detail.finance.ReceiptFragment
import com.kotlin.clientcenter.ui.client.detail.finance.ReceiptVerificationListFragment
import com.kotlin.clientcenter.ui.client.detail.finance.StatementFragment
import com.kotlin.clientcenter.ui.client.detail.finance.TransactionFragment

object FinanceFragmentFactory {
    /**
     * Although the return type is nullable, the when covers all six FinanceFragmentType entries
     * with no else, so each call returns a new non-null fragment. Adding an enum entry will not
     * compile until a branch is added here.
     */
    fun createFragment(financeFragmentType: FinanceFragmentType, commonFinanceListReq: CommonFinanceListReq, mClient: Client?=null):BaseFinanceFragment?{

        return when(financeFragmentType){
            FinanceFragmentType.receiptFragment -> {
                val receiptFragment=ReceiptFragment()
                val bundle= Bundle()
                // The receiving fragment must read the request back under this exact key string,
                // which is repeated in every branch.
                bundle.putSerializable("COMMONFINANCELISTREQ",commonFinanceListReq)
                receiptFragment.arguments=bundle
                receiptFragment
            }
            FinanceFragmentType.balanceFragment -> {
                val balanceFragment= BalanceFragment()
                val bundle = Bundle()
                bundle.putSerializable("COMMONFINANCELISTREQ",commonFinanceListReq)
                balanceFragment.arguments = bundle
                balanceFragment
            }
            FinanceFragmentType.debitFragment -> {
                val debitFragment = DebitFragment()
                val bundle = Bundle()
                bundle.putSerializable("COMMONFINANCELISTREQ",commonFinanceListReq)
                debitFragment.arguments = bundle
                debitFragment
            }
            FinanceFragmentType.statementFragment -> {
                val statementFragment = StatementFragment()
                val bundle = Bundle()
                bundle.putSerializable("COMMONFINANCELISTREQ",commonFinanceListReq)
                statementFragment.arguments =bundle
                statementFragment
            }
            FinanceFragmentType.transactionFragment -> {
                val transactionFragment = TransactionFragment()
                val bundle = Bundle()
                bundle.putSerializable("COMMONFINANCELISTREQ",commonFinanceListReq)
                transactionFragment.arguments = bundle
                transactionFragment
            }
            FinanceFragmentType.receiptVerificationListFragment ->{
                val receiptVerificationListFragment= ReceiptVerificationListFragment()
                val bundle = Bundle()
                bundle.putSerializable("COMMONFINANCELISTREQ",commonFinanceListReq)
                // mClient defaults to null and may be stored as null here; the other branches
                // ignore it, so passing a client for any other type has no effect.
                bundle.putSerializable("client",mClient)
                receiptVerificationListFragment.arguments=bundle
                receiptVerificationListFragment
            }
        }
    }

}
