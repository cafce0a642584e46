/*
 * Declares the finance operations: ledger accounts, quick receipt and payment, batch receipts and
 * payments, receipt, transaction, balance and debit lists, client detail and pay status. The
 * companion holds compile-time path constants, all rooted at financePath, so they can serve as
 * annotation arguments. Results come back unwrapped, not in BaseResp. Four methods take the
 * endpoint as a url argument, so a caller can pick one of several constants for the same result
 * type.
 */
package com.kotlin.business.service

import com.kotlin.business.data.finance.AccountReq
import com.kotlin.business.data.finance.BalanceListInfo
import com.kotlin.business.data.finance.BatchPaymentReq
import com.kotlin.business.data.finance.BatchReceiptReq
import com.kotlin.business.data.finance.DebitListInfo
import com.kotlin.business.data.finance.ReceiptListInfo
import com.kotlin.business.data.finance.TransListInfo
import com.kotlin.business.data.finance.base.BatchPaymentResult
import com.kotlin.business.data.finance.base.CommonFinanceReps
import com.kotlin.business.data.finance.base.DebitReceiptPaymentBean
import com.kotlin.business.data.finance.base.LedgerAccount
import com.kotlin.business.data.finance.base.LedgerClientDetail
import com.kotlin.business.data.finance.payment.FinanceQuickPaymentReq
import com.kotlin.business.data.finance.payment.PayStatusResult
import com.kotlin.business.data.finance.receipt.FinanceQuickReceiptReq
import io.reactivex.rxjava3.core.Observable

interface FinanceService {
    companion object FinanceServiceCompanion {
        const val financePath = "web/finance-srv/"
        const val ledgerListPath = "${financePath}v0/ledger/listByCompanyId" // 客户账本信息
        const val quickReceiptPath = "${financePath}v0/client/quickReceipt" // 快捷收款台上开单收款
        const val quickPaymentPath = "${financePath}v0/client/quickPayment" // 快捷付款台上开单付款
        const val debitReceiptPath = "${financePath}v0/client/debitReceipt" // 客户应收款
        const val debitPaymentPath = "${financePath}v0/client/debitPayment" // 客户应付款
        const val receiptPath = "${financePath}v0/client/receipt" // 面对面收款台下欠款收款
        /**
         * Plain concatenation here builds the same kind of string as the templates:
         * batchReceiptPath is web/finance-srv/v0/client/batchReceipt.
         */
        const val batchReceiptPath = "$financePath" + "v0/client/batchReceipt" // 每个订单下一次批量收款流水收款流水记录
        const val batchPaymentPath = "$financePath" + "v0/client/batchPayment" // 批量付款流水
        const val paymentPath = "$financePath" + "v0/client/payment" // 单个付款流水
        const val balancePath = "${financePath}v0/client/balance" //客户余额流水
        const val debitPath = "${financePath}v0/client/debit" // 客户应收款流水
        const val suppliersDebitPath = "${financePath}v0/client/suppliersdebit" // 供应商应付款流水
        const val transPath = "${financePath}v0/client/trans" // 客户流水
        const val suppliersTransPath = "${financePath}v0/client/supplierstrans" // 供应商流水
        const val clientDetailPath = "$financePath" + "v0/client/clientDetail" // 客户详情
        /**
         * Keeps a literal {transId} segment, so it is a template to fill rather than a complete
         * path. No method below takes a transId.
         */
        const val transDetailPath = "${financePath}v0/trans/detail/{transId}" // 交易单据及资金流水
    }

    fun getLedgerAccounts(req: AccountReq): Observable<List<LedgerAccount>>

    fun quickReceipt(quickReceiptReq: FinanceQuickReceiptReq): Observable<CommonFinanceReps>

    /**
     * paramMap carries string values only, so numbers must be formatted by the caller, and the url
     * chooses the endpoint.
     */
    fun getReceiptList(url: String, paramMap: Map<String, String>): Observable<ReceiptListInfo>

    fun getTransList(url: String, paramMap: Map<String, String>): Observable<TransListInfo>

    fun getClientDetail(userId: Long): Observable<LedgerClientDetail>

    fun batchPayment(batchPaymentReq: BatchPaymentReq): Observable<BatchPaymentResult>

    fun getBalanceList(paramMap: Map<String, String>): Observable<BalanceListInfo>

    /**
     * Two debit constants exist, debitPath and suppliersDebitPath, and the url argument lets one
     * method serve either.
     */
    fun getDebitList(url: String, paramMap: Map<String, String>): Observable<DebitListInfo>

    /**
     * Takes a single orderId plus an endpoint, such as debitReceiptPath or debitPaymentPath, and
     * yields a list.
     */
    fun getDebitReceiptPayments(url: String, orderId: Long): Observable<List<DebitReceiptPaymentBean>>

    fun quickPayment(financeQuickPaymentReq: FinanceQuickPaymentReq): Observable<CommonFinanceReps>

    fun batchReceipt(batchReceiptReq: BatchReceiptReq): Observable<CommonFinanceReps>

    fun getPayStatus(id: Long): Observable<PayStatusResult>
}
