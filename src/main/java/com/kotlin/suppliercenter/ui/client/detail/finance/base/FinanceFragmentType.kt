/*
 * Lists the six finance list screens, each with a numeric key and a display title; FragmentFactory
 * uses it to choose a fragment class.
 */
package com.kotlin.suppliercenter.ui.client.detail.finance.base

import java.io.Serializable

enum class FinanceFragmentType (var key:Long,var value :String): Serializable {
    //付款记录
    receiptFragment(1,"付款记录"),
    //余额明细
    balanceFragment(2,"余额明细"),
    //欠款明细
    debitFragment(3,"欠款明细"),
    //对账单
    statementFragment(4,"对账单"),
    //交易记录
    transactionFragment(5,"交易记录"),
    //核销采购单明细
    receiptVerificationFragment(6,"核销采购单明细")
}
