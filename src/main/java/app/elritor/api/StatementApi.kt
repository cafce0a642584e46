/*
 * Retrofit interface for client statements and order reconciliation. Its endpoints span several
 * backend services: print, import/export, finance and pc. Each returns an RxJava Observable of
 * BaseResp, so a call runs only when subscribed.
 */
package app.elritor.api

import com.kotlin.base.data.protocol.BaseResp
import com.kotlin.elritor.data.protocol.request.ExportOrderReconciliationRequest
import com.kotlin.elritor.data.protocol.request.GetOrderReconciliationRequest
import com.kotlin.elritor.data.protocol.request.GetStatementOrderBillRequest
import com.kotlin.elritor.data.protocol.request.GetStatementRequest
import com.kotlin.elritor.data.protocol.response.ExportOrderReconciliationResult
import com.kotlin.elritor.data.protocol.response.GetStatementOrderBillResult
import com.kotlin.elritor.data.protocol.response.GetStatementResult
import com.kotlin.elritor.data.protocol.response.OrderReconciliationResult
import io.reactivex.rxjava3.core.Observable
import retrofit2.http.Body
import retrofit2.http.POST

/**
 * getStatementOrderBill's path starts with "/", so it resolves from the host root, while the
 * others resolve relative to the base URL. Both export methods share one request type and one
 * result type and differ only in the endpoint, so passing the wrong one silently exports a
 * different report.
 */
interface StatementApi {

    /**
     * 获取对账单打印图片
     */
    @POST("/web/print-srv/v0/image/billOrder")
    fun getStatementOrderBill(@Body request: GetStatementOrderBillRequest):Observable<BaseResp<GetStatementOrderBillResult>>

    /**
     * 导出对账订单详情
     */
    @POST("web/imexport-srv/v0/export/orderreconciliationdetail")
    fun exportOrderReconciliationDetail(@Body request: ExportOrderReconciliationRequest):Observable<BaseResp<ExportOrderReconciliationResult>>

    /**
     * 导出对账订单
     */
    @POST("web/imexport-srv/v0/export/orderreconciliation")
    fun exportOrderReconciliation(@Body request: ExportOrderReconciliationRequest):Observable<BaseResp<ExportOrderReconciliationResult>>


    /**
     * 客户对账API
     */
    @POST("web/finance-srv/v0/client/newStatement")
    fun getStatement(@Body request: GetStatementRequest):Observable<BaseResp<GetStatementResult>>

    /**
     * 获取对账订单
     */
    @POST("web/pc-srv/v0/User/OrderReconciliation")
    fun getOrderReconciliation(@Body request: GetOrderReconciliationRequest):Observable<BaseResp<OrderReconciliationResult>>
}
