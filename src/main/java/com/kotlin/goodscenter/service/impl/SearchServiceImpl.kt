/*
 * Implements SearchApi by forwarding stock, search-word, goods search and suggestion requests to a
 * GoodsRepository it creates itself, with one repository call per method and each request passed
 * on unchanged. The three word-list methods all take a SearchTagReq but reach different repository
 * calls.
 */
package com.kotlin.goodscenter.service.impl

import com.kotlin.base.data.protocol.goods.StockBean
import com.kotlin.base.data.protocol.goods.detail.SearchGoodListBean
import com.kotlin.base.ext.applySchedulers
import com.kotlin.goodscenter.data.protocol.GoodsSuggestBean
import com.kotlin.goodscenter.data.protocol.SearchGoodReq
import com.kotlin.goodscenter.data.protocol.SearchTagReq
import com.kotlin.goodscenter.data.respository.GoodsRepository
import com.kotlin.goodscenter.service.SearchApi
import io.reactivex.rxjava3.core.Observable
import javax.inject.Inject

class SearchServiceImpl @Inject constructor() : SearchApi {

    /**
     * Constructed at field initialization instead of injected, so it is ready as soon as the
     * object exists, and each SearchServiceImpl holds its own GoodsRepository.
     */
    var repository:GoodsRepository = GoodsRepository()

    override fun getWarehouseStocks(): Observable<List<StockBean>> {
        return repository.getStockList()
    }

    override fun getHotSearchWords(tagReq: SearchTagReq): Observable<List<String>> {
        return repository.searchTagList(tagReq).applySchedulers()
    }

    override fun getSearchHistory(tagReq: SearchTagReq): Observable<List<String>> {
        return repository.searchTagNames(tagReq).applySchedulers()
    }

    override fun searchGoods(req: SearchGoodReq): Observable<SearchGoodListBean> {
        return repository.searchGoods(req).applySchedulers()
    }

    override fun getSearchSuggestWords(tagReq: SearchTagReq): Observable<List<String>> {
        // Reaches searchTagNamesByKeyword, whereas getSearchHistory above reaches searchTagNames
        // with the same request type.
        return repository.searchTagNamesByKeyword(tagReq).applySchedulers()
    }

    override fun getGoodsSuggest(req: SearchTagReq): Observable<List<GoodsSuggestBean>> {
        return repository.getGoodsSuggestList(req).applySchedulers()
    }
}
