/*
 * Declares the stock and inventory-document HTTP endpoints as a Retrofit interface, and each call
 * returns an RxJava Observable of BaseResp wrapping a typed result. Goods move through a
 * server-side cart: saveGoods adds them, itemList and getItemsByGoodsIds read them back,
 * deleteItems and clear remove them, summary totals them, and checkout settles the cart into a new
 * document. loadOrderToCart fills the cart from an existing document, and submit sends a document
 * directly. Documents can then be reviewed or cancelled, and the list, detail, operationLog and
 * remark calls read or edit them.
 */
package com.zenvidex.xstore.talrinor.home.data.network.api

import com.kotlin.base.data.protocol.BaseResp
import com.kotlin.goodscenter.data.protocol.SearchGoodReq
import com.zenvidex.xstore.talrinor.home.data.network.request.CancelReceiptsReq
import com.zenvidex.xstore.talrinor.home.data.network.request.CartSummaryReq
import com.kotlin.ordercenter.data.protocol.cart.CheckoutReq
import com.zenvidex.xstore.talrinor.home.data.network.request.ClearCartReq
import com.zenvidex.xstore.talrinor.home.data.network.request.DeleteCartItemsReq
import com.zenvidex.xstore.talrinor.home.data.network.request.LoadOrderToCartReq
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

import io.reactivex.rxjava3.core.Observable

import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.Query
import retrofit2.http.QueryMap

/**
 * With Retrofit's RxJava adapter, no request is sent until the returned Observable is subscribed.
 * The getStockList path has no leading slash, so it resolves under the base URL's path, while
 * every other path starts with a slash and resolves from the host root. receiptsList sends each
 * map entry as a query parameter. The detail query uses inventoryDocumentId with an Int, but the
 * operation log uses inventoryDocumentsId with a Long. getRemarkHistory expects the REMARK_TYPE
 * values 1 to 4 from HttpBusinessConstant.
 */
interface IStockApi {

    /**
     * 获取库存列表
     */
    @POST("web/aggregation-srv/v0/stats/stockStats")
    fun getStockList(@Body searchStockReq: SearchGoodReq): Observable<BaseResp<StockSearchBean>>


    /**
     * 取消单据
     */
    @POST("/web/stock-srv/v0/inventoryDocuments/cancel")
    fun cancelReceipts(@Body cancelReceiptsReq: CancelReceiptsReq): Observable<BaseResp<Any>>

    /**
     * 购物车加入商品
     */
    @POST("/web/stock-srv/v0/cart/saveGoods")
    fun saveGoods(@Body saveGoodsReq: SaveGoodsReq): Observable<BaseResp<SaveGoodsResult>>

    /**
     * 获取购物车商品项列表
     */
    @POST("/web/stock-srv/v0/cart/itemList")
    fun getStockCartItems(@Body stockCartItemsReq: StockCartItemsReq): Observable<BaseResp<StockCartItemsResult>>

    /**
     * 根据商品id获取购物车商品项列表
     */
    @POST("/web/stock-srv/v0/cart/getItemsByGoodsIds")
    fun getItemsByGoodsId(@Body stockCartSearchReq: StockCartSearchReq): Observable<BaseResp<CartItemsResult>>

    /**
     * 批量删除购物车商品
     */
    @POST("/web/stock-srv/v0/cart/deleteItems")
    fun deleteItems(@Body deleteCartItemsReq: DeleteCartItemsReq): Observable<BaseResp<SaveGoodsResult>>

    /**
     * 清空购物车
     */
    @POST("/web/stock-srv/v0/cart/clear")
    fun clearCart(@Body clearCartReq: ClearCartReq): Observable<BaseResp<Any>>

    /**
     * 单据加载进购物车
     */
    @POST("/web/stock-srv/v0/inventoryDocuments/loadOrderToCart")
    fun loadOrderToCart(@Body loadOrderToCartReq: LoadOrderToCartReq): Observable<BaseResp<LoadOrderToCartResult>>

    /**
     * 获取购物车统计信息
     */
    @POST("/web/stock-srv/v0/cart/summary")
    fun getCartSummary(@Body cartSummaryReq: CartSummaryReq): Observable<BaseResp<CartSummaryResult>>

    /**
     * 开单：结算购物车并创建单据
     */
    @POST("/web/stock-srv/v0/cart/checkout")
    fun checkoutCart(@Body checkoutReq: CheckoutReq): Observable<BaseResp<CheckoutResult>>

    /**
     * 提交库存单据，直接提交单据
     */
    @POST("/web/stock-srv/v0/inventoryDocuments/submit")
    fun submitReceipts(@Body receiptsSubmitReq: ReceiptsSubmitReq): Observable<BaseResp<SubmitReceiptsResult>>

    /**
     * 审核提交单据
     */
    @POST("/web/stock-srv/v0/inventoryDocuments/review")
    fun reviewReceipts(@Body reviewReceiptsReq: ReviewReceiptsReq): Observable<BaseResp<Any>>

    /**
     * 单据列表查询
     */
    @GET("/web/stock-srv/v0/inventoryDocuments/list")
    fun receiptsList(@QueryMap params: Map<String, String>): Observable<BaseResp<ReceiptsListResult>>

    /**
     * 获取库存单据详情
     */
    @GET("/web/stock-srv/v0/inventoryDocuments/detail")
    fun receiptsDetail(@Query("inventoryDocumentId") inventoryDocumentId: Int): Observable<BaseResp<ReceiptsDetailResult>>

    /**
     * 获取单据操作记录
     */
    @GET("/web/stock-srv/v0/inventoryDocuments/operationLog")
    fun getOperationLog(@Query("inventoryDocumentsId") inventoryDocumentsId: Long): Observable<BaseResp<OperationLogResult>>

    /**
     * 编辑备注
     */
    @POST("/web/stock-srv/v0/inventoryDocuments/updateRemark")
    fun updateRemark(@Body updateRemarkReq: UpdateRemarkReq): Observable<BaseResp<UpdateRemarkResult>>

    /**
     * 获取备注项
     * remarkType 备注类型（业务类型），1-商品备注，2-单据备注-调拨，3-单据备注-出库，4-单据备注-入库
     */
    @GET("/web/stock-srv/v0/general/remarkHistory")
    fun getRemarkHistory(@Query("remarkType") remarkType: Int): Observable<BaseResp<RemarkHistoryResult>>
}
