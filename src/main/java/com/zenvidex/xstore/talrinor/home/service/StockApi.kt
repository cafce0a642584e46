/*
 * Declares two stock queries as Observable streams: an unparameterized stock list and a search
 * taking a SearchGoodReq; statsPath holds a relative stock-stats endpoint path.
 */
package com.zenvidex.xstore.talrinor.home.service

import com.kotlin.base.data.protocol.goods.StockBean
import com.kotlin.goodscenter.data.protocol.SearchGoodReq
import com.zenvidex.xstore.talrinor.home.data.network.response.StockSearchBean

import io.reactivex.rxjava3.core.Observable

interface StockApi {
    fun getStocks(): Observable<List<StockBean>>

    fun getStockList(request: SearchGoodReq): Observable<StockSearchBean>


    companion object {
        const val statsPath = "web/aggregation-srv/v0/stats/stockStats"
    }
}
