/*
 * Exposes FinanceService's ledger account, receipt, payment, pay-status and list queries by
 * handing each request to the injected FinanceRepository and returning that repository's
 * Observable after applySchedulers. No method adds validation, caching or reshaping, so each
 * result, error and emission order comes straight from the repository. The repository field is set
 * by injection after construction, so calls made before injection has finished fail.
 */
package app.service.impl

import com.kotlin.base.ext.applySchedulers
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
import com.kotlin.business.respository.FinanceRepository
import com.kotlin.business.service.FinanceService

import io.reactivex.rxjava3.core.Observable

import javax.inject.Inject

class FinanceServiceImpl @Inject constructor() : FinanceService  {

    /**
     * lateinit: reading it before injection throws UninitializedPropertyAccessException instead of
     * yielding null.
     */
    @Inject
    lateinit var repository: FinanceRepository

    /**
     * The AccountReq goes to the repository unchanged, and an empty list from the repository is
     * emitted as it is.
     */
    override fun getLedgerAccounts(req: AccountReq): Observable<List<LedgerAccount>> {
        return repository.getLedgerAccountList(req).applySchedulers()
    }

    override fun quickReceipt(quickReceiptReq: FinanceQuickReceiptReq): Observable<CommonFinanceReps> {
        return repository.quickReceipt(quickReceiptReq).applySchedulers()
    }

    /**
     * The caller chooses the endpoint through url. paramMap is handed on as it is;
     * nothing is dropped or defaulted here.
     */
    override fun getTransList(url: String, paramMap: Map<String, String>): Observable<TransListInfo> {
        return repository.getTransList(url, paramMap).applySchedulers()
    }

    /**
     * userId is forwarded as given; zero or negative ids are not checked here.
     */
    override fun getClientDetail(userId: Long): Observable<LedgerClientDetail> {
        return repository.getClientDetail(userId).applySchedulers()
    }

    /**
     * Emits BatchPaymentResult, while batchReceipt emits CommonFinanceReps, so code handling both
     * batch flows must read two different result types.
     */
    override fun batchPayment(batchPaymentReq: BatchPaymentReq): Observable<BatchPaymentResult> {
        return repository.batchPayment(batchPaymentReq).applySchedulers()
    }

    /**
     * As with getTransList, the caller picks the endpoint through url; orderId goes along
     * unchanged.
     */
    override fun getDebitReceiptPayments(url: String, orderId: Long): Observable<List<DebitReceiptPaymentBean>> {
        return repository.getDebitReceiptPayments(url, orderId).applySchedulers()
    }

    override fun quickPayment(financeQuickPaymentReq: FinanceQuickPaymentReq): Observable<CommonFinanceReps> {
        return repository.quickPayment(financeQuickPaymentReq).applySchedulers()
    }

    override fun batchReceipt(batchReceiptReq: BatchReceiptReq): Observable<CommonFinanceReps>  {
        return repository.batchReceipt(batchReceiptReq).applySchedulers()
    }

    /**
     * The id is forwarded without a range check, so an unknown id yields whatever the repository
     * emits or fails with.
     */
    override fun getPayStatus(id: Long): Observable<PayStatusResult> {
        return repository.getPayStatus(id).applySchedulers()
    }

    /**
     * Follows the same contract as getTransList: the url is chosen by the caller and paramMap is
     * passed through as is.
     */
    override fun getReceiptList(url: String, paramMap: Map<String, String>): Observable<ReceiptListInfo> {
        return repository.getReceiptList(url, paramMap).applySchedulers()
    }

    /**
     * Unlike the other list calls, this one takes no url, so the caller cannot choose an endpoint
     * here; only paramMap is forwarded.
     */
    override fun getBalanceList(paramMap: Map<String, String>): Observable<BalanceListInfo> {
        return repository.getBalanceList(paramMap).applySchedulers()
    }

    override fun getDebitList(url: String, paramMap: Map<String, String>): Observable<DebitListInfo> {
        return repository.getDebitList(url, paramMap).applySchedulers()
    }
}
