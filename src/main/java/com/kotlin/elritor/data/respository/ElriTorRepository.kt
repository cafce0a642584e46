/*
 * Groups address, district, reconciliation-statement and batch client-status requests behind one
 * Kotlin object, so every caller shares the same service instances. Each function passes its
 * arguments unchanged to one method on statementApi, clientApi or stockApi. It returns that call's
 * Observable after sending it through applySchedulers, with no mapping or caching of the result.
 * No function calls another, so they can be used in any order. removeAddress and saveAddress
 * expose their result only as Observable<Any>, so callers get no typed body from them.
 */
package com.kotlin.elritor.data.respository

import app.elritor.api.ClientApi
import app.elritor.api.StatementApi
import com.kotlin.base.data.net.RetrofitFactory
import com.kotlin.base.data.protocol.user.Address
import com.kotlin.base.data.protocol.user.DistrictBeanInfo
import com.kotlin.base.ext.applySchedulers
import com.kotlin.elritor.data.protocol.request.ExportOrderReconciliationRequest
import com.kotlin.elritor.data.protocol.request.GetOrderReconciliationRequest
import com.kotlin.elritor.data.protocol.request.GetStatementOrderBillRequest
import com.kotlin.elritor.data.protocol.request.GetStatementRequest
import com.kotlin.elritor.data.protocol.request.UpdateClientStatusRequest
import com.kotlin.elritor.data.protocol.response.ExportOrderReconciliationResult
import com.kotlin.elritor.data.protocol.response.GetAddressListResult
import com.kotlin.elritor.data.protocol.response.GetStatementOrderBillResult
import com.kotlin.elritor.data.protocol.response.GetStatementResult
import com.kotlin.elritor.data.protocol.response.OrderReconciliationResult
import com.kotlin.elritor.data.protocol.response.UpdateClientStatusInBatchesResult
import io.reactivex.rxjava3.core.Observable
import talrinor.api.StockApi

/**
 * 客户中心数据仓库
 * Client center repository
 */
object ElriTorRepository {

    /**
     * Created once, when the object is first initialized, from the shared RetrofitFactory
     * instance. It serves the reconciliation export, reconciliation, statement and statement
     * order-bill calls.
     */
    val statementApi:StatementApi = RetrofitFactory.instance.create(StatementApi::class.java)

    /**
     * Service proxy for the address calls and the batch client-status update. It is built in the
     * same object initialization as the other two fields, so if creating any of them throws,
     * access to the whole object fails.
     */
    val clientApi: ClientApi = RetrofitFactory.instance.create(ClientApi::class.java)

    /**
     * Used only by getDistricts to fetch the district list. Like the other two fields it is a
     * public property, so code outside this object can also reach the service directly.
     */
    val stockApi:StockApi = RetrofitFactory.instance.create(StockApi::class.java)

    /**
     * 移除地址
     *
     * @param userId 用户id
     * @param addressId 地址id
     */
    fun removeAddress(userId:String, addressId:String): Observable<Any> =clientApi.deleteAddress(userId,addressId)
            .applySchedulers()

    /**
     * 导出对账单
     *
     * @return ExportOrderReconciliationResult
     */
    fun exportOrderReconciliation(request: ExportOrderReconciliationRequest):Observable<ExportOrderReconciliationResult> =
        statementApi.exportOrderReconciliation(request)
            .applySchedulers()

    /**
     * 导出对账单明细
     *
     */
    fun exportOrderReconciliationDetails(request: ExportOrderReconciliationRequest):Observable<ExportOrderReconciliationResult> =
        statementApi.exportOrderReconciliationDetail(request)
            .applySchedulers()

    /**
     * 获取地址信息
     *
     * @param userId 用户id
     * @param addressId 地址id
     * @return Address
     */
    fun getAddress(userId:String, addressId:String): Observable<Address> =clientApi.getAddressInfo(userId,addressId)
            .applySchedulers()


    /**
     * 获取地址列表
     *
     * @param userId 用户id
     * @return GetAddressListResult
     */
    fun getAddressList(userId:String):Observable<GetAddressListResult> =clientApi.getAddressList(userId).applySchedulers()


    /**
     * 获取区域
     *
     * @return DistrictBeanInfo
     */
    fun getDistricts(): Observable<DistrictBeanInfo> =stockApi.getDistrictList().applySchedulers()


    /**
     * 获取对账单
     * @return OrderReconciliationResult
     */
    fun getOrderReconciliation(request: GetOrderReconciliationRequest): Observable<OrderReconciliationResult> =
        statementApi.getOrderReconciliation(request)
            .applySchedulers()

    /**
     * 获取对账单结果
     *
     * @return GetStatementResult
     */
    fun getStatement(request: GetStatementRequest): Observable<GetStatementResult> =
        statementApi.getStatement(request)
            .applySchedulers()

    /**
     * 获取对账单订单账单信息
     *
     * @return GetStatementOrderBillResult
     */
    fun getStatementOrderBill(request: GetStatementOrderBillRequest): Observable<GetStatementOrderBillResult> =
        statementApi.getStatementOrderBill(request)
            .applySchedulers()


    /**
     * 保存地址
     */
    fun saveAddress(address: Address):Observable<Any> =clientApi.saveAddress(address).applySchedulers()


    /**
     * 批量修改客户状态
     */
    fun updateClientStatusInBatches(request: UpdateClientStatusRequest): Observable<UpdateClientStatusInBatchesResult> =
        clientApi.updateClientStatusInBatches(request)
            .applySchedulers()
}
