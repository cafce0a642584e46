/*
 * Declares the stock-service HTTP calls that StockRepository wraps: looking up cart items, saving
 * and deleting cart goods, and reading, binding, unbinding and resolving logistics codes. Every
 * path begins with a slash, so Retrofit resolves it from the host root and drops any path segment
 * in the base URL.
 */
package com.kotlin.goodscenter.ui.create.scan.stock

import com.kotlin.base.data.protocol.BaseResp
import com.kotlin.goodscenter.ui.create.scan.stock.request.BindLogisticsCodeRequest
import com.kotlin.goodscenter.ui.create.scan.stock.request.DeleteCartItemsReq
import com.kotlin.goodscenter.ui.create.scan.stock.request.IdentifyLogisticsRequest
import com.kotlin.goodscenter.ui.create.scan.stock.request.SaveGoodsReq
import com.kotlin.goodscenter.ui.create.scan.stock.request.StockCartSearchReq
import com.kotlin.goodscenter.ui.create.scan.stock.request.UnBindLogisticsCodeRequest
import com.kotlin.goodscenter.ui.create.scan.stock.result.CartItemsResult
import com.kotlin.goodscenter.ui.create.scan.stock.result.IdentifyLogisticsResult
import com.kotlin.goodscenter.ui.create.scan.stock.result.LogisticsResult
import com.kotlin.goodscenter.ui.create.scan.stock.result.SaveGoodsResult
import io.reactivex.rxjava3.core.Observable
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.Query

/**
 * Retrofit service for stock cart and logistics endpoints; every call returns a Observable wrapping
 * BaseResp.
 */
interface IStockApi {
    @POST("/web/stock-srv/v0/cart/getItemsByGoodsIds")
    fun getItemsByGoodsId(@Body params: StockCartSearchReq): Observable<BaseResp<CartItemsResult>>

    @POST("/web/stock-srv/v0/cart/saveGoods")
    fun saveGoods(@Body params: SaveGoodsReq): Observable<BaseResp<SaveGoodsResult>>

    /**
     * Deletion replies with the same SaveGoodsResult type as saveGoods.
     */
    @POST("/web/stock-srv/v0/cart/deleteItems")
    fun deleteItems(@Body params: DeleteCartItemsReq): Observable<BaseResp<SaveGoodsResult>>

    /**
     * This is the only GET call; the order id is sent as the orderId query parameter, not in a
     * body.
     */
    @GET("/web/stock-srv/v0/logistics/logisticsInfos")
    fun getLogisticsInfos(@Query("orderId") params: Long): Observable<BaseResp<LogisticsResult>>

    /**
     * Bind and unbind declare their payload as Any, so callers get no typed data back from them.
     */
    @POST("/web/stock-srv/v0/logistics/bindLogisticsCode")
    fun bindLogisticsCode(@Body params: BindLogisticsCodeRequest): Observable<BaseResp<Any>>

    @POST("/web/stock-srv/v0/logistics/unBindLogisticsCode")
    fun unBindLogisticsCode(@Body params: UnBindLogisticsCodeRequest): Observable<BaseResp<Any>>

    /**
     * The Kotlin name differs from the endpoint: this call posts to businessOrderHandle.
     */
    @POST("/web/stock-srv/v0/logistics/businessOrderHandle")
    fun identifyLogistics(@Body params: IdentifyLogisticsRequest): Observable<BaseResp<IdentifyLogisticsResult>>
}
