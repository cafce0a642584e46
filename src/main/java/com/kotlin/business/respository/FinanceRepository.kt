/*
 * Injectable gateway for finance calls: batch and quick payments and receipts, receivable/payable
 * balances, debit, receipt and transaction lists, client detail, ledger accounts and payment
 * status. Each method builds a FinanceApi proxy through RetrofitFactory and returns that call's
 * BaseResp Observable unchanged. No scheduler, retry or error handling is added, so threading and
 * unwrapping are left to callers. Several list methods take the endpoint url as a parameter, so
 * one method can serve different endpoints.
 */
package com.kotlin.business.respository

import app.api2.FinanceApi
import com.kotlin.base.data.net.RetrofitFactory
import com.kotlin.base.data.protocol.BaseResp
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
import javax.inject.Inject

/**
 * 财务仓库
 */
class FinanceRepository @Inject constructor() {
    /**
     * 批付款列表请求
     */
    fun batchPayment(batchPaymentReq: BatchPaymentReq): Observable<BaseResp<BatchPaymentResult>> {
        // A new proxy is created on every call, and no state is kept between calls.
        return RetrofitFactory.instance.create(FinanceApi::class.java)
            .batchPayment(batchPaymentReq)
    }

    /**
     *  清单应收应付列表
     */
    fun getBalanceList(paramMap: Map<String, String>): Observable<BaseResp<BalanceListInfo>> {
        // Unlike the other list methods, this one has no url parameter; paramMap entries are
        // forwarded as given.
        return RetrofitFactory.instance.create(FinanceApi::class.java).getBalance(paramMap)
    }

    /**
     *  清单应收应付列表
     */
    fun getDebitList(
        url: String,
        paramMap: Map<String, String>
    ): Observable<BaseResp<DebitListInfo>> {
        // url picks the endpoint at call time; paramMap is passed through unchanged.
        return RetrofitFactory.instance.create(FinanceApi::class.java)
            .getDebitList(url, paramMap)
    }

    fun getDebitReceiptPayments(
        url: String,
        orderId: Long
    ): Observable<BaseResp<List<DebitReceiptPaymentBean>>> {
        // Returns the records for one orderId under the given url.
        return RetrofitFactory.instance.create(FinanceApi::class.java)
            .getDebitReceiptPayments(url, orderId)
    }

    /**
     * 客户详情
     */
    fun getClientDetail(userId: Long): Observable<BaseResp<LedgerClientDetail>> {
        // userId is forwarded unchanged.
        return RetrofitFactory.instance.create(FinanceApi::class.java)
            .getClientDetail(userId)
    }


    /**
     * 清单收款记录列表
     */
    fun getReceiptList(
        url: String,
        paramMap: Map<String, String>
    ): Observable<BaseResp<ReceiptListInfo>> {
        // Same url-plus-paramMap shape as getDebitList.
        return RetrofitFactory.instance.create(FinanceApi::class.java)
            .getReceiptList(url, paramMap)
    }


    fun getTransList(url: String, paramMap: Map<String, String>): Observable<BaseResp<TransListInfo>> {
        // url and paramMap are forwarded as given.
        return RetrofitFactory.instance.create(FinanceApi::class.java)
            .getTransList(url, paramMap)
    }

    /**
     * 一键收款
     */
    fun batchReceipt(batchReceiptReq: BatchReceiptReq): Observable<BaseResp<CommonFinanceReps>> {
        // Returns CommonFinanceReps, the same response type as quickPayment and quickReceipt.
        return RetrofitFactory.instance.create(FinanceApi::class.java)
            .batchReceipt(batchReceiptReq)
    }

    /**
     * 快速付款
     */
    fun quickPayment(financeQuickPaymentReq: FinanceQuickPaymentReq): Observable<BaseResp<CommonFinanceReps>> {
        // The request object is forwarded as-is; the result is the raw BaseResp Observable.
        return RetrofitFactory.instance.create(FinanceApi::class.java)
            .quickPayment(financeQuickPaymentReq)
    }


    /**
     * 快速收款
     */
    fun quickReceipt(quickReceiptReq: FinanceQuickReceiptReq): Observable<BaseResp<CommonFinanceReps>> {
        // The request object is forwarded as-is; no schedulers are applied.
        return RetrofitFactory.instance.create(FinanceApi::class.java)
            .quickReceipt(quickReceiptReq)
    }

    /**
     * 获取清单账户列表
     * */
    fun getLedgerAccountList(req: AccountReq): Observable<BaseResp<List<LedgerAccount>>> {
        // Keeps the BaseResp type; FinanceAccountRepository calls the same API method with
        // applySchedulers.
        return RetrofitFactory.instance.create(FinanceApi::class.java).listLedgerAccounts(req)
    }

    /**
     * 通过清单id查询付款状态
     * */
    fun getPayStatus(id: Long): Observable<BaseResp<PayStatusResult>> {
        // Each call issues a new request; nothing is cached between calls.
        return RetrofitFactory.instance.create(FinanceApi::class.java).getPayStatus(id)
    }
}
