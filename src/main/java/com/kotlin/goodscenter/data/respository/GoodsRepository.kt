/*
 * Wraps the goods endpoints of GoodsApi in one injectable class, so callers get network calls as
 * RxJava Observables. Every method gets a GoodsApi proxy from the shared RetrofitFactory.instance
 * and passes its arguments straight through. The class keeps no fields, so its methods can be
 * called in any order and from any number of callers. All results except getStockList's stay
 * wrapped in BaseResp for the caller to unpack, and getStockList is also the only method here that
 * applies applySchedulers itself.
 */
package com.kotlin.goodscenter.data.respository

import app.goods.api.GoodsApi
import com.kotlin.base.data.net.RetrofitFactory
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
import com.kotlin.base.data.protocol.goods.detail.SearchGoodListBean
import com.kotlin.base.data.protocol.goods.edit.GoodsEditBean
import com.kotlin.base.data.protocol.tag.TagBean
import com.kotlin.base.ext.applySchedulers
import com.kotlin.goodscenter.data.protocol.CommonMatchGoodsReq
import com.kotlin.goodscenter.data.protocol.CommonMatchGoodsResp
import com.kotlin.goodscenter.data.protocol.GoodsBatchUpdateReq
import com.kotlin.goodscenter.data.protocol.GoodsCostListInfo
import com.kotlin.goodscenter.data.protocol.GoodsCostLogListReq
import com.kotlin.goodscenter.data.protocol.GoodsCostUpdateReq
import com.kotlin.goodscenter.data.protocol.GoodsSuggestBean
import com.kotlin.goodscenter.data.protocol.SearchGoodReq
import com.kotlin.goodscenter.data.protocol.SearchTagReq
import io.reactivex.rxjava3.core.Observable
import javax.inject.Inject

class GoodsRepository @Inject constructor() {
    /**
     * 查询通用商品库
     *
     * @param commonMatchGoodsReq 查询通用商品库请求参数
     * @return 通用商品库列表响应参数
     */
    fun getCommonMatchGoods(commonMatchGoodsReq: CommonMatchGoodsReq): Observable<BaseResp<CommonMatchGoodsResp>> {
        return RetrofitFactory.instance.create(GoodsApi::class.java)
            .getMatchBarcodePictureTaskStatus()
    }

    /**
     * 商品批量更新 (删除）
     *
     * @param goodsBatchUpdateReq 商品批量更新参数
     */
    fun batchUpdateGoods(goodsBatchUpdateReq: GoodsBatchUpdateReq): Observable<BaseResp<GoodsDetailBean>> {
        return RetrofitFactory.instance.create(GoodsApi::class.java)
            .batchDeleteGoods(goodsBatchUpdateReq)
    }
    /**
     * 商品批量更新
     *
     * @param goodsBatchUpdateReq 商品批量更新参数
     */
    fun batchEditGoods(goodsBatchUpdateReq: GoodsBatchUpdateReq): Observable<BaseResp<GoodsDetailBean>> {
        // Takes the same GoodsBatchUpdateReq type as batchUpdateGoods above, but posts it to the
        // batchUpdateGoods endpoint instead of batchDeleteGoods. Which operation runs is chosen by
        // the method called, not by anything in the request.
        return RetrofitFactory.instance.create(GoodsApi::class.java)
            .batchUpdateGoods(goodsBatchUpdateReq)
    }
    /**
     * 商品上下架
     *
     * @param goodsListBatchReq 商品批量更新参数
     */
    fun getGoodsListBatch(goodsListBatchReq: GoodsListBatchReq): Observable<BaseResp<GoodsListBatchResp>> {
        // Forwards to changeGoodsSaleState. Its result type, GoodsListBatchResp, is the same one
        // checkGoodsOrderState returns, so one response handler can parse both.
        return RetrofitFactory.instance.create(GoodsApi::class.java)
            .changeGoodsSaleState(goodsListBatchReq)
    }

    /**
     *
     * 当商品区变化的时候，检查 ：商品区间内，限制（规格、促销、拼色）
     */
    fun checkGoodsOrderState(checkGoodsOrderStateReq: CheckGoodsOrderStateReq): Observable<BaseResp<GoodsListBatchResp>> {
        // Passes the request through unchanged and adds no checks of its own, so any rejection of
        // the changed goods range can only come back in the server response.
        return RetrofitFactory.instance.create(GoodsApi::class.java)
            .checkGoodsOrderState(checkGoodsOrderStateReq)
    }
    /**
     * 通用商品库更新|完善商品
     *
     * @param commonGoodsUpdateReq 通用商品库完善/更新参数
     */
    fun updateCommonGoods(
        url: String,
        commonGoodsUpdateReq: CommonGoodsUpdateReq
    ): Observable<BaseResp<CommonGoodsUpdateResp>> {
        // The target path comes from the caller rather than being fixed in GoodsApi. This lets one
        // method post a CommonGoodsUpdateReq to whichever update or complete endpoint the caller
        // picks; the url reaches Retrofit exactly as given.
        return RetrofitFactory.instance.create(GoodsApi::class.java)
            .updateCommonGoodsByUrl(url, commonGoodsUpdateReq)
    }


    /**
     * 编辑商品
     */
    fun editGoodsByUrl(
        url: String,
        goodsBean: GoodsEditBean
    ): Observable<BaseResp<GoodsEditBean>> {
        // As in updateCommonGoods, the endpoint comes from url. A GoodsEditBean is sent, and the
        // response carries a GoodsEditBean of the same type.
        return RetrofitFactory.instance.create(GoodsApi::class.java)
            .updateGoodsByUrl(url, goodsBean)
    }
    /**
     * 获取商品成本调整记录
     */
    fun getGoodsCostLogList(goodsCostLogListReq:GoodsCostLogListReq ): Observable<BaseResp<GoodsCostListInfo>> {
        // All filtering and paging for the cost log travel inside GoodsCostLogListReq; nothing is
        // added here.
        return RetrofitFactory.instance.create(GoodsApi::class.java)
            .getCostLog(goodsCostLogListReq)
    }
    /**
     * 新增，编辑商品，立即保存/暂不提交
     */
    fun saveGoods(
        goodsBean: GoodsEditBean
    ): Observable<BaseResp<GoodsEditBean>> {
        // saveGoods and createGoods both forward the same bean to saveGoodsResource, so they
        // behave the same at this layer. Any difference between saving now and not submitting yet
        // has to be carried in the GoodsEditBean itself.
        return RetrofitFactory.instance.create(GoodsApi::class.java)
            .saveGoodsResource(goodsBean)
    }
    /**
     * 商品成本更新
     *
     * 详情-调整进货价-确定
     */
    fun updateGoodsCost(
        goodsCostUpdateReq: GoodsCostUpdateReq
    ): Observable<BaseResp<GoodsEditBean>> {
        // Returns a GoodsEditBean rather than a cost log entry, so after a purchase-price
        // adjustment is confirmed the caller gets goods data back.
        return RetrofitFactory.instance.create(GoodsApi::class.java)
            .updateGoodsCost(goodsCostUpdateReq)
    }
    /**
     * 通用商品库更新商品匹配
     *
     * @param commonMatchGoodsReq 查询通用商品库请求参数
     * @return 通用商品库列表响应参数
     */
    fun queryCommonMatchGoods(commonMatchGoodsReq: CommonMatchGoodsReq): Observable<BaseResp<CommonMatchGoodsResp>> {
        return RetrofitFactory.instance.create(GoodsApi::class.java)
            .matchBarcodeToPicture()
    }

    /**
     * 保存商品
     */
    fun createGoods(
        goodsBean: GoodsEditBean
    ): Observable<BaseResp<GoodsEditBean>> {
        // This is a separate entry point with the same body as saveGoods, so changing one of the
        // two does not change the other.
        return RetrofitFactory.instance.create(GoodsApi::class.java)
            .saveGoodsResource(goodsBean)
    }

    /**
     * Unlike every other method here, this returns a bare List<StockBean> with no BaseResp wrapper
     * and already has applySchedulers applied, so callers subscribe to it as it is.
     */
    fun getStockList(): Observable<List<StockBean>> =
        RetrofitFactory.instance.create(GoodsApi::class.java).getOwnWarehouses().applySchedulers()

    /**
     * 获取历史搜索
     */
    fun searchTagNames(tagReq: SearchTagReq): Observable<BaseResp<List<String>>> =
        RetrofitFactory.instance.create(GoodsApi::class.java)
            .getSearchHistory(tagReq)

    /**
     * 获取热门搜索
     */
    fun searchTagList(tagReq: SearchTagReq): Observable<BaseResp<List<String>>> =
        RetrofitFactory.instance.create(GoodsApi::class.java)
            .getSearchHotWords(tagReq)

    /**
     * 根据关键字获取标签
     */
    fun searchTagNamesByKeyword(tagReq: SearchTagReq): Observable<BaseResp<List<String>>> =
        RetrofitFactory.instance.create(GoodsApi::class.java)
            .getSearchSuggestWords(tagReq)

    /**
     * 获取商品搜索建议数据
     */
    fun getGoodsSuggestList(
        req: SearchTagReq
    ): Observable<BaseResp<List<GoodsSuggestBean>>> {
        // Takes the same SearchTagReq as the three search-word methods above, but yields
        // GoodsSuggestBean items instead of plain strings.
        return RetrofitFactory.instance.create(GoodsApi::class.java)
            .getGoodsSuggest(req)
    }

    /**
     * 搜索商品
     */
    fun searchGoods(req: SearchGoodReq): Observable<BaseResp<SearchGoodListBean>> {
        // Results come back as a single SearchGoodListBean rather than a list, so any paging data
        // lives inside that bean.
        return RetrofitFactory.instance.create(GoodsApi::class.java)
            .searchGoods(req)
    }
    /**
     * 获取最近使用的单位
     */
    fun getUnitGroups(): Observable<BaseResp<GoodsUnitGroupInfo>> {
        return RetrofitFactory.instance.create(GoodsApi::class.java)
            .getUnitHistory()
    }
    /**
     * 删除标签
     */
    fun getTagDetail(tagId: GoodsTagReq): Observable<BaseResp<TagBean>> =
        RetrofitFactory.instance.create(GoodsApi::class.java)
            .deleteGoodsTag(tagId)

}
