/*
 * Gives the order center one entry point for order, print, stock and cart endpoints. Each method
 * forwards its request to one of the shared service proxies and returns an Observable of the typed
 * result rather than a BaseResp wrapper. The cart goods edits pick an endpoint path from the
 * module type. The remaining calls map one to one onto OrderApi, PrintApi or CartApi methods.
 * Callers subscribe to the returned streams, and nothing here stores results.
 */
package com.kotlin.ordercenter.data.respository

import com.kotlin.base.data.net.RetrofitFactory
import com.kotlin.base.data.protocol.cart.CartInfo
import com.kotlin.base.data.protocol.cart.DeleteGoodsCartReq
import com.kotlin.base.data.protocol.cart.GoodsInCartBean
import com.kotlin.base.data.protocol.goods.detail.OrderRecordsResult
import com.kotlin.base.data.protocol.order.OrderListReq
import com.kotlin.ordercenter.data.protocol.cart.BatchModifyItemRequest
import com.kotlin.ordercenter.data.protocol.order.BatchDoStockStatus
import com.kotlin.ordercenter.data.protocol.order.BatchOutStockRequest
import com.kotlin.ordercenter.data.protocol.order.GetClientOrderCategoryRequest
import com.kotlin.ordercenter.data.protocol.order.GetEletronicDocumentsShareInfoReq
import com.kotlin.ordercenter.data.protocol.order.GetEletronicDocumentsShareInfoResult
import com.kotlin.ordercenter.data.protocol.order.GetOrderCategoryResult
import com.kotlin.ordercenter.data.protocol.order.GetOrderRecordRequest
import com.kotlin.ordercenter.data.protocol.order.GetStaffsResult
import com.kotlin.ordercenter.data.protocol.order.ListAttachmentResult
import com.kotlin.ordercenter.data.protocol.order.OrderStatisticsResult
import com.kotlin.ordercenter.data.protocol.order.SaveAttachmentRequest
import com.kotlin.ordercenter.data.protocol.order.TransferDraftRequest
import com.kotlin.ordercenter.data.protocol.order.UpdateAddressRequest
import com.kotlin.altaria.data.protocol.print.PrintReq
import com.kotlin.altaria.data.protocol.print.PrintResultInfo
import com.kotlin.altaria.data.protocol.print.PrintStatementRequest
import com.kotlin.altaria.data.protocol.print.PrintStatementResult
import com.kotlin.base.ext.applySchedulers
import app.order.api.CartApi
import app.order.api.OrderApi
import app.api.PrintApi
import talrinor.api.StockApi
import io.reactivex.rxjava3.core.Observable
import retrofit2.http.Body

/**
 * This is a process-wide singleton. All four proxies are created together the first time the
 * object is touched. Every method routes its Observable through applySchedulers, unlike
 * CartRemoteDataSource.
 */
object OrderCenterRepository {

    /**
     * Built once when the object initializes and reused by every order method, so calls do not
     * rebuild proxies the way CartRemoteDataSource does.
     */
    val orderService: OrderApi = RetrofitFactory.instance.create(OrderApi::class.java)

    val printService: PrintApi = RetrofitFactory.instance.create(PrintApi::class.java)

    /**
     * Used only by the cart goods save and delete calls, which pass a full endpoint path instead
     * of relying on a fixed route.
     */
    val stockService: StockApi = RetrofitFactory.instance.create(StockApi::class.java)

    val cartService: CartApi = RetrofitFactory.instance.create(CartApi::class.java)


    /**
     * A moduleType of "sales" targets the sales cart path and "purchase" targets the purchase cart
     * path. Any other value leaves actionUrl at its initial empty string, which is still passed to
     * updateCartGoods. Example: saveGoodsToCart("purchase", bean) calls updateCartGoods with
     * web/order-srv/v3/PurchaseCart/SaveGoods.
     */
    fun saveGoodsToCart(moduleType: String, params: GoodsInCartBean): Observable<CartInfo>{
        var actionUrl = ""
        if (moduleType == "sales") {
            actionUrl = "web/order-srv/v3/Cart/SaveGoods"
        } else if (moduleType == "purchase") {
            actionUrl = "web/order-srv/v3/PurchaseCart/SaveGoods"
        }
        return stockService.updateCartGoods(actionUrl, params).applySchedulers()
    }

    /**
     * Uses the same moduleType switch as saveGoodsToCart, but these delete paths sit under v1
     * while the save paths sit under v3. The two sets of strings have to be kept in step
     * separately.
     */
    fun deleteGoodsFromCart(moduleType: String, params: DeleteGoodsCartReq): Observable<CartInfo> {
        var actionUrl = ""
        if (moduleType == "sales") {
            actionUrl = "web/order-srv/v1/Cart/DeleteGoods"
        } else if (moduleType == "purchase") {
            actionUrl = "web/order-srv/v1/PurchaseCart/DeleteGoods"
        }
        return stockService.deleteCartGoods(actionUrl, params).applySchedulers()
    }


    /**
     * Batch item edits go through the cart service, not the order service, and the response is
     * untyped (Any).
     */
    fun batchModifyItems(batchModifyItemRequest: BatchModifyItemRequest): Observable<Any> {
        return cartService.batchActionItems(batchModifyItemRequest).applySchedulers()
    }

    fun batchOutStock(request: BatchOutStockRequest): Observable<Any> {
        return orderService.batchDoStock(request).applySchedulers()
    }

    fun removeAttachment(attachmentId:Long): Observable<Any> {
        return orderService.deleteAttachment(attachmentId).applySchedulers()
    }

    fun getBatchDoStockStatus(orderType:Int): Observable<BatchDoStockStatus> {
        return orderService.getBatchDoStockStatus().applySchedulers()
    }

    fun getOrderCategories(request: GetClientOrderCategoryRequest): Observable<GetOrderCategoryResult> {
        return orderService.getClientOrderCategory(request).applySchedulers()
    }

    fun getOrderRecords(request: GetOrderRecordRequest): Observable<OrderRecordsResult> {
        return orderService.getClientOrderRecord(request).applySchedulers()
    }

    fun getElectronicDocumentsShareInfo(request:GetEletronicDocumentsShareInfoReq): Observable<GetEletronicDocumentsShareInfoResult> {
        return orderService.getElectronicDocumentsShareInfo(request).applySchedulers()
    }

    fun getAttachmentList(orderId:Long): Observable<ListAttachmentResult> {
        return orderService.listAttachment(orderId).applySchedulers()
    }

    fun getOrderStatistics(request: OrderListReq):Observable<OrderStatisticsResult>{
        return orderService.getOrderStatistics(request).applySchedulers()
    }

    fun getStaffs():Observable<GetStaffsResult>{
        return orderService.getStaffs().applySchedulers()
    }

    /**
     * The order id is passed to printSalesOrder separately from req, and the result is a
     * PrintResultInfo.
     */
    fun printOrder(id:Long,req: PrintReq):Observable<PrintResultInfo>{
        return printService.printSalesOrder(id,req).applySchedulers()
    }
    fun printStatement(request: PrintStatementRequest):Observable<PrintStatementResult>{
        return printService.printStatement(request).applySchedulers()
    }
    /**
     * saveAttachment, transferDraft and updateAddress return Any, so subscribers get no typed
     * fields back.
     */
    fun saveAttachment(request: SaveAttachmentRequest): Observable<Any> {
        return orderService.saveAttachment(request).applySchedulers()
    }

    fun transferDraft(request: TransferDraftRequest): Observable<Any> {
        return orderService.transferDraft(request).applySchedulers()
    }

    // 订单管理
    fun updateAddress(@Body request: UpdateAddressRequest): Observable<Any> {
        // The request is forwarded whole to orderService.updateAddress. The @Body on this
        // parameter is only metadata, since Retrofit reads annotations on its interface methods,
        // not on this object.
        return orderService.updateAddress(request).applySchedulers()
    }

}
