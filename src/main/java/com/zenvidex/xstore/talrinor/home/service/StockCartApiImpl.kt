/*
 * Implements StockCartApi by forwarding each call to an injected repository. getStocks reads
 * straight from GoodsRepository. The delete, lookup-by-goods and save calls go to
 * StockServiceRepository, and each is passed through this package's flatMapBaseResp to reach the
 * result type the interface declares. Both repositories are lateinit fields filled by the
 * injector, so no method may run before injection.
 */
package com.zenvidex.xstore.talrinor.home.service

import com.kotlin.base.data.protocol.goods.StockBean
import com.kotlin.goodscenter.data.respository.GoodsRepository
import com.zenvidex.xstore.talrinor.home.data.network.request.DeleteCartItemsReq
import com.zenvidex.xstore.talrinor.home.data.network.request.SaveGoodsReq
import com.zenvidex.xstore.talrinor.home.data.network.request.StockCartSearchReq
import com.zenvidex.xstore.talrinor.home.data.network.response.CartItemsResult
import com.zenvidex.xstore.talrinor.home.data.network.response.SaveGoodsResult
import com.zenvidex.xstore.talrinor.home.data.repository.StockServiceRepository
import com.zenvidex.xstore.talrinor.home.flatMapBaseResp

import io.reactivex.rxjava3.core.Observable

import javax.inject.Inject

class StockCartApiImpl @Inject constructor() : StockCartApi {
    @Inject
    lateinit var goodsRepository: GoodsRepository

    @Inject
    lateinit var stockRepository: StockServiceRepository


    override fun getStocks(): Observable<List<StockBean>> {
        return goodsRepository.getStockList()
    }

    /**
     * Delete reports its outcome as SaveGoodsResult, the same type that saveGoods returns.
     */
    override fun deleteItems(deleteCartItemsReq: DeleteCartItemsReq): Observable<SaveGoodsResult> {
        return stockRepository.deleteItems(deleteCartItemsReq).flatMapBaseResp()
    }

    override fun getItemsByGoodsId(stockCartSearchReq: StockCartSearchReq): Observable<CartItemsResult> {
        return stockRepository.getItemsByGoodsId(stockCartSearchReq).flatMapBaseResp()
    }

    override fun saveGoods(saveGoodsReq: SaveGoodsReq): Observable<SaveGoodsResult> {
        return stockRepository.saveGoods(saveGoodsReq).flatMapBaseResp()
    }
}
