/*
 * Gathers the stock, cart and receipt calls to the backend behind one singleton. It builds five
 * Retrofit service proxies from the shared RetrofitFactory and gives each remote call its own
 * method. Every method except getStockList pipes the service's Observable through flatMapBaseResp,
 * so callers get the payload type, such as SaveGoodsResult, instead of BaseResp. The matching
 * signatures in StockServiceRepository show this. Only the proxies are held as state, so the
 * methods have no required call order.
 */
package com.zenvidex.xstore.talrinor.home.data.repository

import app.api2.GoodsSearchApi
import app.api3.StaffApi
import app.goods.api.GoodsApi
import com.kotlin.base.data.net.RetrofitFactory
import com.kotlin.base.data.protocol.BarCodeReq
import com.kotlin.base.data.protocol.BaseResp
import com.kotlin.base.data.protocol.goods.StockBean
import com.kotlin.base.data.protocol.goods.detail.GoodsDetailBeanListInfo
import com.kotlin.base.data.protocol.goods.detail.GoodsInLib
import com.kotlin.base.utils.JsonUtils
import com.kotlin.goodscenter.data.protocol.SearchGoodReq
import com.kotlin.usercenter.data.protocol.staff.StaffUserBean
import com.zenvidex.xstore.talrinor.home.data.network.api.IStockApi
import com.zenvidex.xstore.talrinor.home.data.network.request.CancelReceiptsReq
import com.zenvidex.xstore.talrinor.home.data.network.request.CartSummaryReq
import com.kotlin.ordercenter.data.protocol.cart.CheckoutReq
import com.zenvidex.xstore.talrinor.home.data.network.request.ClearCartReq
import com.zenvidex.xstore.talrinor.home.data.network.request.DeleteCartItemsReq
import com.zenvidex.xstore.talrinor.home.data.network.request.LoadOrderToCartReq
import com.zenvidex.xstore.talrinor.home.data.network.request.ReceiptsReq
import com.zenvidex.xstore.talrinor.home.data.network.request.ReceiptsSubmitReq
import com.zenvidex.xstore.talrinor.home.data.network.request.ReviewReceiptsReq
import com.zenvidex.xstore.talrinor.home.data.network.request.SaveGoodsReq
import com.zenvidex.xstore.talrinor.home.data.network.request.StockCartItemsReq
import com.zenvidex.xstore.talrinor.home.data.network.request.StockCartSearchReq
import com.zenvidex.xstore.talrinor.home.data.network.request.UpdateRemarkReq
import com.zenvidex.xstore.talrinor.home.data.network.response.CartItemsResult
import com.zenvidex.xstore.talrinor.home.data.network.response.CartSummaryResult
import com.zenvidex.xstore.talrinor.home.data.network.response.CheckoutResult
import com.zenvidex.xstore.talrinor.home.data.network.response.LoadOrderToCartResult
import com.zenvidex.xstore.talrinor.home.data.network.response.OperationLogResult
import com.zenvidex.xstore.talrinor.home.data.network.response.ReceiptsDetailResult
import com.zenvidex.xstore.talrinor.home.data.network.response.ReceiptsListResult
import com.zenvidex.xstore.talrinor.home.data.network.response.RemarkHistoryResult
import com.zenvidex.xstore.talrinor.home.data.network.response.SaveGoodsResult
import com.zenvidex.xstore.talrinor.home.data.network.response.StockCartItemsResult
import com.zenvidex.xstore.talrinor.home.data.network.response.StockSearchBean
import com.zenvidex.xstore.talrinor.home.data.network.response.SubmitReceiptsResult
import com.zenvidex.xstore.talrinor.home.data.network.response.UpdateRemarkResult
import com.zenvidex.xstore.talrinor.home.flatMapBaseResp
import io.reactivex.rxjava3.core.Observable
import java.util.HashMap
import talrinor.api.StockApi

/**
 * As a Kotlin object, the proxies below are created once, the first time StockRepository is
 * accessed, and every caller shares them.
 */
object StockRepository {
    
    /**
     * Cart, receipt, remark, operation-log and stock-list calls all go through this IStockApi
     * proxy, while each of the four proxies below backs exactly one method.
     */
    private val api: IStockApi = RetrofitFactory.instance.create(IStockApi::class.java)

    /**
     * Used only by getOwnStock, which sends no request body or parameters.
     */
    private val goodsApi = RetrofitFactory.instance.create(GoodsApi::class.java)
    private val staffApi = RetrofitFactory.instance.create(StaffApi::class.java)
    private val goodsSearchApi = RetrofitFactory.instance.create(GoodsSearchApi::class.java)
    /**
     * Typed as talrinor.api.StockApi, a different interface from IStockApi, and used only for the
     * barcode lookup in commonPostGoodsFindinlib.
     */
    private val commonApi = RetrofitFactory.instance.create(StockApi::class.java)

    fun getReceiptsList(receiptsReq: ReceiptsReq): Observable<ReceiptsListResult> {
        // receiptsList takes a String map rather than the request object, so the request's fields
        // are flattened with JsonUtils.toMap first. StockServiceRepository.getReceiptsList does
        // the same conversion, so a change here should be mirrored there.
        var map: Map<String, String> = JsonUtils.toMap(receiptsReq)
        return api.receiptsList(map).flatMapBaseResp()
    }

    /**
     * The result is typed Any, as it is for clearCart and reviewReceipts, so subscribers get no
     * usable payload and can act only on completion or error.
     */
    fun cancelReceipts(cancelReceiptsReq: CancelReceiptsReq): Observable<Any> {
        return api.cancelReceipts(cancelReceiptsReq).flatMapBaseResp()
    }

    fun checkoutCart(checkoutReq: CheckoutReq): Observable<CheckoutResult> {
        return api.checkoutCart(checkoutReq).flatMapBaseResp()
    }

    fun clearCart(clearCartReq: ClearCartReq): Observable<Any> {
        return api.clearCart(clearCartReq).flatMapBaseResp()
    }

    /**
     * Searches by barcode through GoodsSearchApi and yields a list of goods details.
     * commonPostGoodsFindinlib takes the same BarCodeReq to a different service and yields a
     * GoodsInLib instead.
     */
    fun commonGetGoodsList(barCodeReq: BarCodeReq): Observable<GoodsDetailBeanListInfo> {
        return goodsSearchApi.searchGoodsByBarcode(barCodeReq).flatMapBaseResp()
    }

    fun commonGetStaffNameList(): Observable<List<StaffUserBean>> {
        // The endpoint path is passed as an argument rather than fixed on the interface, and an
        // empty HashMap is sent as the parameter map, so the request carries no extra parameters.
        return staffApi.queryStaffUsers("web/ucenter-srv/v0/staff/names",HashMap()).flatMapBaseResp()
    }

    fun commonPostGoodsFindinlib(barcodereq: BarCodeReq): Observable<GoodsInLib> {
        return commonApi.getGoodsByBarCode(barcodereq).flatMapBaseResp()
    }

    /**
     * Deleting cart items answers with the same SaveGoodsResult type as saveGoods.
     */
    fun deleteItems(deleteCartItemsReq: DeleteCartItemsReq): Observable<SaveGoodsResult> {
        return api.deleteItems(deleteCartItemsReq).flatMapBaseResp()
    }

    fun getCartSummary(cartSummaryReq: CartSummaryReq): Observable<CartSummaryResult> {
        return api.getCartSummary(cartSummaryReq).flatMapBaseResp()
    }

    fun getItemsByGoodsId(stockCartSearchReq: StockCartSearchReq): Observable<CartItemsResult> {
        return api.getItemsByGoodsId(stockCartSearchReq).flatMapBaseResp()
    }

    /**
     * The operation log is keyed by a Long document id, whereas getReceiptsDetail takes an Int
     * receipt number.
     */
    fun getOperationLog(inventoryDocumentsId:Long): Observable<OperationLogResult> {
        return api.getOperationLog(inventoryDocumentsId).flatMapBaseResp()
    }

    fun getOwnStock():Observable<List<StockBean>> {
        return goodsApi.getOwnWarehouses().flatMapBaseResp()
    }

    fun getReceiptsDetail(receiptsNo:Int):Observable<ReceiptsDetailResult>{
        return api.receiptsDetail(receiptsNo).flatMapBaseResp()
    }

    fun getRemarkHistory(remarkType: Int): Observable<RemarkHistoryResult> {
        return api.getRemarkHistory(remarkType).flatMapBaseResp()
    }

    fun getStockCartItems(stockCartItemsReq: StockCartItemsReq): Observable<StockCartItemsResult> {
        return api.getStockCartItems(stockCartItemsReq).flatMapBaseResp()
    }

    // Returns the raw response without unwrapping
    fun getStockList(request: SearchGoodReq): Observable<BaseResp<StockSearchBean>> {
        // Callers must check the status inside BaseResp themselves before using the data.
        // StockServiceRepository.getStockList makes the identical call.
        return api.getStockList(request)
    }

    fun loadOrderToCart(loadOrderToCartReq: LoadOrderToCartReq): Observable<LoadOrderToCartResult> {
        return api.loadOrderToCart(loadOrderToCartReq).flatMapBaseResp()
    }

    fun reviewReceipts(reviewReceiptsReq: ReviewReceiptsReq): Observable<Any> {
        return api.reviewReceipts(reviewReceiptsReq).flatMapBaseResp()
    }

    fun saveGoods(saveGoodsReq: SaveGoodsReq): Observable<SaveGoodsResult> {
        return api.saveGoods(saveGoodsReq).flatMapBaseResp()
    }

    fun submitReceipts(submitReq: ReceiptsSubmitReq): Observable<SubmitReceiptsResult> {
        return api.submitReceipts(submitReq).flatMapBaseResp()
    }

    fun updateRemark(updateRemarkReq: UpdateRemarkReq): Observable<UpdateRemarkResult> {
        return api.updateRemark(updateRemarkReq).flatMapBaseResp()
    }

}
