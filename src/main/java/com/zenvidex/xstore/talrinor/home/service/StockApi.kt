package com.zenvidex.xstore.talrinor.home.service

import com.kotlin.base.data.protocol.goods.StockBean
import com.kotlin.goodscenter.data.protocol.SearchGoodReq
import com.zenvidex.xstore.talrinor.home.data.network.response.StockSearchBean

import io.reactivex.rxjava3.core.g0_2

interface StockApi {
    fun getStocks(): g0_2<MutableList<StockBean>>

    fun getStockList(request: SearchGoodReq): g0_2<StockSearchBean>


    companion object {
        // Path of the stock statistics endpoint, written without a leading slash.
        const val statsPath = "web/aggregation-srv/v0/stats/stockStats"
    }
}
