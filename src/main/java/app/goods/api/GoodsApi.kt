/*
 * Declares Retrofit calls for goods management and search. These cover batch updates and deletes,
 * cost changes and cost logs, SKU attribute order, tags, warehouses, sale state, order history,
 * search words and unit history. Most paths sit under the goods service, while the warehouse,
 * aggregated search and search-word calls use other service prefixes. Every method returns an
 * Observable of BaseResp, so nothing is sent until it is subscribed.
 */
package app.goods.api

import com.kotlin.base.data.protocol.BaseResp
import com.kotlin.base.data.protocol.goods.CheckGoodsOrderStateReq
import com.kotlin.base.data.protocol.goods.CommonGoodsUpdateReq
import com.kotlin.base.data.protocol.goods.CommonGoodsUpdateResp
import com.kotlin.base.data.protocol.goods.GoodsListBatchReq
import com.kotlin.base.data.protocol.goods.GoodsListBatchResp
import com.kotlin.base.data.protocol.goods.GoodsTagReq
import com.kotlin.base.data.protocol.goods.GoodsUnitGroupInfo
import com.kotlin.base.data.protocol.goods.StockBean
import com.kotlin.base.data.protocol.goods.detail.GoodsDetailBean
import com.kotlin.base.data.protocol.goods.detail.OrderRecordsResult
import com.kotlin.base.data.protocol.goods.detail.SearchGoodListBean
import com.kotlin.base.data.protocol.goods.edit.GoodsEditBean
import com.kotlin.base.data.protocol.tag.TagBean
import com.kotlin.goodscenter.data.protocol.CommonMatchGoodsResp
import com.kotlin.goodscenter.data.protocol.GetOrderCategoryResult
import com.kotlin.goodscenter.data.protocol.GetOrderRecordRequest
import com.kotlin.goodscenter.data.protocol.GoodsBatchUpdateReq
import com.kotlin.goodscenter.data.protocol.GoodsCostListInfo
import com.kotlin.goodscenter.data.protocol.GoodsCostLogListReq
import com.kotlin.goodscenter.data.protocol.GoodsCostUpdateReq
import com.kotlin.goodscenter.data.protocol.GoodsSuggestBean
import com.kotlin.goodscenter.data.protocol.SearchGoodReq
import com.kotlin.goodscenter.data.protocol.SearchTagReq
import com.kotlin.goodscenter.data.protocol.SkuUsageStatusResult
import com.kotlin.goodscenter.data.protocol.UpdateGoodsAttrSortRequest

import io.reactivex.rxjava3.core.Observable

import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.Query
import retrofit2.http.Url

interface GoodsApi {
    /**
     * Shares its request body and response type with batchDeleteGoods; only the path differs.
     */
    @POST("web/goods-srv/v1/Goods/BatchUpdate")
    fun batchUpdateGoods(@Body goodsBatchUpdateReq: GoodsBatchUpdateReq): Observable<BaseResp<GoodsDetailBean>>

    /**
     * Takes no parameters and returns the same CommonMatchGoodsResp type as matchBarcodeToPicture,
     * so both results are read the same way.
     */
    @GET("web/goods-srv/v1/GoodsResource/MatchBarcodePictureTaskStatus")
    fun getMatchBarcodePictureTaskStatus(): Observable<BaseResp<CommonMatchGoodsResp>>

    /**
     * A POST with no request body at all.
     */
    @POST("web/goods-srv/v1/GoodsResource/MatchBarcodeToPicture")
    fun matchBarcodeToPicture(): Observable<BaseResp<CommonMatchGoodsResp>>

    @POST("web/goods-srv/v1/Goods/UpdateCost")
    fun updateGoodsCost(@Body goodsCostUpdateReq: GoodsCostUpdateReq): Observable<BaseResp<GoodsEditBean>>

    @POST("web/goods-srv/v1/Goods/CostLog")
    fun getCostLog(@Body  goodsCostLogListReq: GoodsCostLogListReq): Observable<BaseResp<GoodsCostListInfo>>

    @POST("web/goods-srv/v1/Goods/Delete")
    fun deleteGoods(@Body goodsBean: GoodsEditBean): Observable<BaseResp<GoodsEditBean>>

    /**
     * goodsId is a non-null Long, so this query parameter is always sent.
     */
    @GET("web/goods-srv/v1/GoodsSku/SkuUsageStatus")
    fun getSkuUsageStatus(@Query("goodsId") goodsId: Long): Observable<BaseResp<SkuUsageStatusResult>>

    /**
     * The response data is typed Any, so callers get no typed result back.
     */
    @POST("web/goods-srv/v1/GoodsSku/UpdateGoodsAttrSort")
    fun updateGoodsAttrSort(@Body request: UpdateGoodsAttrSortRequest): Observable<BaseResp<Any>>

    /**
     * The body is a whole GoodsTagReq object serialized by the converter, not a bare id.
     */
    @POST("web/goods-srv/v1/General/DeleteTag")
    fun deleteGoodsTag(@Body tagId: GoodsTagReq): Observable<BaseResp<TagBean>>

    /**
     * This path leaves the goods service for the stock service, and the data is a plain list of
     * StockBean.
     */
    @GET("web/stock-srv/v0/warehouse/own")
    fun getOwnWarehouses(): Observable<BaseResp<List<StockBean>>>

    @POST("web/goods-srv/v1/Goods/BatchDelete")
    fun batchDeleteGoods(@Body goodsBatchUpdateReq: GoodsBatchUpdateReq): Observable<BaseResp<GoodsDetailBean>>

    @POST
    fun updateGoodsByUrl(@Url url: String, @Body goodsBean: GoodsEditBean): Observable<BaseResp<GoodsEditBean>>

    @POST("web/goods-srv/v1/Goods/SaveGoodsResource")
    fun saveGoodsResource(@Body goodsBean: GoodsEditBean): Observable<BaseResp<GoodsEditBean>>

    @POST("web/aggregation-srv/v0/goods/search")
    fun searchGoods(@Body req: SearchGoodReq): Observable<BaseResp<SearchGoodListBean>>

    /**
     * Like the hot-word and history calls, this takes a SearchTagReq and returns plain strings;
     * getGoodsSuggest returns GoodsSuggestBean objects instead.
     */
    @POST("web/goods-search-srv/v0/search/suggest")
    fun getSearchSuggestWords(@Body tagReq: SearchTagReq): Observable<BaseResp<List<String>>>

    @POST
    fun updateCommonGoodsByUrl(@Url url: String,
        @Body commonGoodsUpdateReq: CommonGoodsUpdateReq
    ): Observable<BaseResp<CommonGoodsUpdateResp>>

    @POST("web/goods-search-srv/v0/search/goodsSuggest")
    fun getGoodsSuggest(@Body req: SearchTagReq): Observable<BaseResp<List<GoodsSuggestBean>>>

    /**
     * Shares GoodsListBatchResp as its response type with checkGoodsOrderState.
     */
    @POST("web/goods-srv/v1/Goods/ChangeGoodsSaleState")
    fun changeGoodsSaleState(@Body goodsListBatchReq: GoodsListBatchReq): Observable<BaseResp<GoodsListBatchResp>>

    @POST("web/goods-srv/v1/Goods/CheckGoodsOrderState")
    fun checkGoodsOrderState(@Body checkGoodsOrderStateReq: CheckGoodsOrderStateReq): Observable<BaseResp<GoodsListBatchResp>>

    /**
     * orderType is a required String, so it always appears in the query.
     */
    @GET("web/goods-srv/v0/General/OrderGoodsHistoryCategories")
    fun getOrderHistoryCategories(@Query("orderType") orderType: String): Observable<BaseResp<GetOrderCategoryResult>>

    @POST("web/goods-srv/v0/General/ClientOrderRecord")
    fun getClientOrderRecords(@Body request: GetOrderRecordRequest): Observable<BaseResp<OrderRecordsResult>>

    @POST("web/goods-search-srv/v0/search/hot")
    fun getSearchHotWords(@Body tagReq: SearchTagReq): Observable<BaseResp<List<String>>>

    @POST("web/goods-search-srv/v0/search/history")
    fun getSearchHistory(@Body tagReq: SearchTagReq): Observable<BaseResp<List<String>>>

    /**
     * Posts without a request body and returns a GoodsUnitGroupInfo.
     */
    @POST("web/goods-srv/v1/General/UnitHistory")
    fun getUnitHistory(): Observable<BaseResp<GoodsUnitGroupInfo>>
}
