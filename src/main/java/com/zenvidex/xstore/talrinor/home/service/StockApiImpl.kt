/*
 * Implements StockApi by delegating to two injected repositories. getStocks returns
 * GoodsRepository's stream unchanged, while getStockList goes to StockServiceRepository and is
 * passed through flatMapBaseResp to reach the StockSearchBean type.
 */
package com.zenvidex.xstore.talrinor.home.service

import com.kotlin.base.data.protocol.goods.StockBean
import com.kotlin.base.ext.flatMapBaseResp
import com.kotlin.goodscenter.data.respository.GoodsRepository
import com.kotlin.goodscenter.data.protocol.SearchGoodReq
import com.zenvidex.xstore.talrinor.home.data.network.response.StockSearchBean
import com.zenvidex.xstore.talrinor.home.data.repository.StockServiceRepository

import io.reactivex.rxjava3.core.Observable

import javax.inject.Inject

class StockApiImpl @Inject constructor() : StockApi {

    /**
     * Filled by the injector after construction, so calling either method before injection throws
     * UninitializedPropertyAccessException.
     */
    @Inject
    lateinit var stockRepository: StockServiceRepository

    @Inject
    lateinit var goodsRepository: GoodsRepository

    override fun getStocks(): Observable<List<StockBean>> {
        return goodsRepository.getStockList();
    }

    override fun getStockList(request: SearchGoodReq): Observable<StockSearchBean> {
        return stockRepository.getStockList(request).flatMapBaseResp()
    }

}
