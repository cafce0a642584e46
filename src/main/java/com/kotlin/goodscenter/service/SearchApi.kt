/*
 * Declares the search-side calls: the warehouse list, hot words, search history, suggestion words,
 * goods suggestions and the aggregated goods search. Each returns an RxJava 3 Observable, and five
 * of the six emit plain lists. Four methods take the same SearchTagReq, so one request bean can
 * drive the hot, history, suggest and goods-suggest lookups.
 */
package com.kotlin.goodscenter.service

import com.kotlin.base.data.protocol.goods.StockBean
import com.kotlin.base.data.protocol.goods.detail.SearchGoodListBean
import com.kotlin.goodscenter.data.protocol.GoodsSuggestBean
import com.kotlin.goodscenter.data.protocol.SearchGoodReq
import com.kotlin.goodscenter.data.protocol.SearchTagReq

import io.reactivex.rxjava3.core.Observable

/**
 * Unlike the other service interfaces, its paths span three backend prefixes rather than a single
 * BASE_PATH.
 */
interface SearchApi {

    /**
     * Paths combine GOODS_SEARCH_BASE_PATH or STOCK_BASE_PATH with a v0 suffix.
     * AGGREGATION_SEARCH_PATH inlines its own prefix, giving
     * "web/aggregation-srv/v0/goods/search", so edits to either base constant leave it unchanged.
     */
    companion object {

        //基础目录.商品搜索
        const val GOODS_SEARCH_BASE_PATH = "web/goods-search-srv/"

        //基础目录.仓库搜索
        const val STOCK_BASE_PATH = "web/stock-srv/"

        // 搜索推荐接口
        const val SUGGEST_PATH = GOODS_SEARCH_BASE_PATH + "v0/search/suggest"
        //汇总搜索接口
        const val AGGREGATION_SEARCH_PATH = "web/aggregation-srv/" + "v0/goods/search"
        // 搜索热词接口
        const val HOT_PATH = GOODS_SEARCH_BASE_PATH + "v0/search/hot"
        // 历史搜索
        const val HISTORY_PATH = GOODS_SEARCH_BASE_PATH + "v0/search/history"
        // 所有仓库
        const val WAREHOUSE_OWN_PATH = STOCK_BASE_PATH + "v0/warehouse/own"
        // 商品关联建议
        const val GOODS_SUGGEST_PATH = GOODS_SEARCH_BASE_PATH + "v0/search/goodsSuggest"
    }

    /**
     * 获取所有仓库接口
     */
    fun getWarehouseStocks(): Observable<List<StockBean>>

    /**
     * 热词接口
     */
    fun getHotSearchWords(tagReq: SearchTagReq): Observable<List<String>>

    /**
     * 获取历史搜索接口
     */
    fun getSearchHistory(tagReq: SearchTagReq): Observable<List<String>>

    /**
     * 搜索商品，汇总搜索接口
     */
    fun searchGoods(req: SearchGoodReq): Observable<SearchGoodListBean>


    /**
     * 搜索联想接口
     */
    fun getSearchSuggestWords(tagReq: SearchTagReq): Observable<List<String>>

    /**
     * 商品联想的接口
     */
    fun getGoodsSuggest(req: SearchTagReq): Observable<List<GoodsSuggestBean>>
}
