package com.zenvidex.xstore.talrinor.home.service

import com.kotlin.base.data.protocol.goods.StockBean
import com.zenvidex.xstore.talrinor.home.data.network.request.DeleteCartItemsReq
import com.zenvidex.xstore.talrinor.home.data.network.request.SaveGoodsReq
import com.zenvidex.xstore.talrinor.home.data.network.request.StockCartSearchReq
import com.zenvidex.xstore.talrinor.home.data.network.response.CartItemsResult
import com.zenvidex.xstore.talrinor.home.data.network.response.SaveGoodsResult

import io.reactivex.rxjava3.core.Observable

/**
 * Stock cart operations. Each call returns a Observable stream, and both the delete and the save calls
 * report their outcome as SaveGoodsResult.
 */
interface StockCartApi {

    fun getStocks(): Observable<List<StockBean>>

    fun deleteItems(deleteCartItemsReq: DeleteCartItemsReq): Observable<SaveGoodsResult>

    fun getItemsByGoodsId(stockCartSearchReq: StockCartSearchReq): Observable<CartItemsResult>

    fun saveGoods(saveGoodsReq: SaveGoodsReq): Observable<SaveGoodsResult>

}
