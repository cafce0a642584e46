/*
 * Lists the six finance screens the factory can build, each with a numeric key and a Chinese
 * display title.
 */
package com.kotlin.elritor.ui.client.detail.finance.base

import java.io.Serializable

enum class FinanceFragmentType(var key:Long, var value:String):Serializable{

    receiptFragment(1L,"收款记录"),
    balanceFragment(2L,"余额明细"),
    debitFragment(3L,"欠款明细"),
    statementFragment(4L,"对账单"),
    transactionFragment(5L,"交易记录"),
    receiptVerificationListFragment(6L,"核销订单明细");
}
