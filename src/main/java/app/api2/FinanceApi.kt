package app.api2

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
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.Path
import retrofit2.http.Query
import retrofit2.http.QueryMap
import retrofit2.http.Url

/**
 * 财务模块 API
 */
interface FinanceApi {

    /**
     * 按企业查询账户列表
     * @param req 请求体
     */
    @POST("web/finance-srv/v0/ledger/listByCompanyId")
    fun listLedgerAccounts(@Body req: AccountReq): Observable<BaseResp<List<LedgerAccount>>>

    /**
     * 快速收款
     * @param quickReceiptReq 快速收款请求参数
     */
    @POST("web/finance-srv/v0/client/quickReceipt")
    fun quickReceipt(
        @Body quickReceiptReq: FinanceQuickReceiptReq
    ): Observable<BaseResp<CommonFinanceReps>>

    /**
     * 查询欠款列表
     * @param url 动态 URL 地址
     * @param paramMap 查询参数
     */
    @GET
    fun getDebitList(
        @Url url: String,
        @QueryMap paramMap: Map<String, String>
    ): Observable<BaseResp<DebitListInfo>>

    /**
     * 查询余额
     * @param paramMap 查询参数
     * @return BalanceListInfo 余额信息
     */
    @GET("web/finance-srv/v0/client/balance")
    fun getBalance(@QueryMap paramMap: Map<String, String>): Observable<BaseResp<BalanceListInfo>>

    /**
     * 查询客户财务详情
     * @param userId 客户用户 ID
     * @return LedgerClientDetail 客户财务详情
     */
    @GET("web/finance-srv/v0/client/clientDetail")
    fun getClientDetail(@Query("userId") userId: Long): Observable<BaseResp<LedgerClientDetail>>

    /**
     * 查询收款列表
     * @param url 动态 URL 地址
     * @param paramMap 查询参数
     */
    @GET
    fun getReceiptList(
        @Url url: String,
        @QueryMap paramMap: Map<String, String>
    ): Observable<BaseResp<ReceiptListInfo>>

    /**
     * 查询交易列表
     * @param url 动态 URL 地址
     * @param paramMap 查询参数
     */
    @GET
    fun getTransList(
        @Url url: String,
        @QueryMap paramMap: Map<String, String>
    ): Observable<BaseResp<TransListInfo>>

    /**
     * 快速付款
     * @param financeQuickPaymentReq 快速付款请求参数
     */
    @POST("web/finance-srv/v0/client/quickPayment")
    fun quickPayment(
        @Body financeQuickPaymentReq: FinanceQuickPaymentReq
    ): Observable<BaseResp<CommonFinanceReps>>

    /**
     * 批量收款
     * @param batchReceiptReq 批量收款请求体
     */
    @POST("web/finance-srv/v0/client/batchReceipt")
    fun batchReceipt(
        @Body batchReceiptReq: BatchReceiptReq
    ): Observable<BaseResp<CommonFinanceReps>>

    /**
     * 批量付款
     * @param batchPaymentReq 批量付款请求体
     * @return BatchPaymentResult 批量付款结果
     */
    @POST("web/finance-srv/v0/client/batchPayment")
    fun batchPayment(
        @Body batchPaymentReq: BatchPaymentReq
    ): Observable<BaseResp<BatchPaymentResult>>

    /**
     * 获取收付款明细
     * @param url 动态 URL 地址
     * @param orderId 单据 ID
     */
    @GET
    fun getDebitReceiptPayments(
        @Url url: String,
        @Query("orderId") orderId: Long
    ): Observable<BaseResp<List<DebitReceiptPaymentBean>>>

    /**
     * 获取支付状态
     * @param id 交易 ID
     * @return PayStatusResult 支付状态详情
     */
    @GET("web/finance-srv/v0/trans/detail/{transId}")
    fun getPayStatus(
        @Path("transId") id: Long
    ): Observable<BaseResp<PayStatusResult>>
}
