/*
 * Contract for building a SearchGoodReq and for starting a search with a keyword, an optional
 * filter, a goods list and a loading flag.
 */
package app.search

import com.kotlin.base.data.protocol.goods.detail.GoodsDetailBean
import com.kotlin.goodscenter.data.protocol.FilterBean
import com.kotlin.goodscenter.data.protocol.SearchGoodReq

/**
 * 搜索结果回调接口
 */
interface ResultCallback {
    fun buildSearchRequest(): SearchGoodReq
    fun startSearch(
        keyword: String,
        filter: FilterBean? = null,
        goodsList: List<GoodsDetailBean>?,
        showLoading: Boolean
    )
}
