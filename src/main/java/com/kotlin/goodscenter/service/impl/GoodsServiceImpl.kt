/*
 * Implements GoodsApi by forwarding each goods, cost, tag and barcode-matching request to an
 * injected GoodsRepository and returning the resulting Observable after applySchedulers. Each
 * method makes one call with its arguments unchanged, and no caching, merging or ordering between
 * calls happens here. The methods that take a url pass the caller's url straight through. The
 * repository method reached often has a different name from the API method, so that repository
 * call is what defines each request.
 */
package com.kotlin.goodscenter.service.impl

import com.kotlin.base.data.protocol.goods.CheckGoodsOrderStateReq
import com.kotlin.base.data.protocol.goods.CommonGoodsUpdateReq
import com.kotlin.base.data.protocol.goods.CommonGoodsUpdateResp
import com.kotlin.base.data.protocol.goods.GoodsListBatchReq
import com.kotlin.base.data.protocol.goods.GoodsListBatchResp
import com.kotlin.base.data.protocol.goods.GoodsTagReq
import com.kotlin.base.data.protocol.goods.GoodsUnitGroupInfo
import com.kotlin.base.data.protocol.goods.detail.GoodsDetailBean
import com.kotlin.base.data.protocol.goods.edit.GoodsEditBean
import com.kotlin.base.data.protocol.tag.TagBean
import com.kotlin.base.ext.applySchedulers
import com.kotlin.goodscenter.data.protocol.CommonMatchGoodsReq
import com.kotlin.goodscenter.data.protocol.CommonMatchGoodsResp
import com.kotlin.goodscenter.data.protocol.GoodsBatchUpdateReq
import com.kotlin.goodscenter.data.protocol.GoodsCostListInfo
import com.kotlin.goodscenter.data.protocol.GoodsCostLogListReq
import com.kotlin.goodscenter.data.protocol.GoodsCostUpdateReq
import com.kotlin.goodscenter.data.respository.GoodsRepository
import com.kotlin.goodscenter.service.GoodsApi
import io.reactivex.rxjava3.core.Observable
import javax.inject.Inject

class GoodsServiceImpl @Inject constructor() : GoodsApi {

    /**
     * Field-injected and lateinit, so any method called before injection throws
     * UninitializedPropertyAccessException.
     */
    @Inject
    lateinit var repository:GoodsRepository

    override fun listGoodsCostLog(goodsCostLogListReq: GoodsCostLogListReq): Observable<GoodsCostListInfo> {
        return repository.getGoodsCostLogList(goodsCostLogListReq).applySchedulers()
    }

    override fun saveGoodsToUrl(url: String, goodsBean: GoodsEditBean): Observable<GoodsEditBean> {
        return repository.editGoodsByUrl(url,goodsBean).applySchedulers()
    }

    /**
     * Emits a GoodsListBatchResp, the same result type that listGoodsBatch uses, built here by the
     * repository's checkGoodsOrderState.
     */
    override fun checkGoodsOrderState(checkGoodsOrderStateReq: CheckGoodsOrderStateReq): Observable<GoodsListBatchResp> {
        return repository.checkGoodsOrderState(checkGoodsOrderStateReq).applySchedulers()
    }

    override fun createGoods(goodsBean: GoodsEditBean): Observable<GoodsEditBean> {
        return repository.createGoods(goodsBean).applySchedulers()
    }

    /**
     * Reaches repository.saveGoods, while createGoods above reaches repository.createGoods, and
     * both send and emit a GoodsEditBean.
     */
    override fun saveGoodsResource(goodsBean: GoodsEditBean): Observable<GoodsEditBean> {
        return repository.saveGoods(goodsBean).applySchedulers()
    }

    override fun updateGoodsCost(goodsCostUpdateReq: GoodsCostUpdateReq): Observable<GoodsEditBean> {
        return repository.updateGoodsCost(goodsCostUpdateReq).applySchedulers()
    }

    /**
     * Takes the same request type as changeGoodsSaleState below but is routed to batchUpdateGoods
     * rather than batchEditGoods.
     */
    override fun batchUpdateGoods(goodsBatchUpdateReq: GoodsBatchUpdateReq): Observable<GoodsDetailBean> {
        return repository.batchUpdateGoods(goodsBatchUpdateReq).applySchedulers()
    }

    override fun getUnitGroups(): Observable<GoodsUnitGroupInfo> {
        return repository.getUnitGroups().applySchedulers()
    }

    override fun commonGoodsUpdate(url: String,commonGoodsUpdateReq: CommonGoodsUpdateReq): Observable<CommonGoodsUpdateResp> {
        return repository.updateCommonGoods(url,commonGoodsUpdateReq).applySchedulers()
    }

    /**
     * Reuses GoodsBatchUpdateReq and sends it to batchEditGoods, emitting a GoodsDetailBean like
     * batchUpdateGoods does.
     */
    override fun changeGoodsSaleState(goodsBatchUpdateReq: GoodsBatchUpdateReq): Observable<GoodsDetailBean> {
        return repository.batchEditGoods(goodsBatchUpdateReq).applySchedulers()
    }

    override fun listGoodsBatch(goodsListBatchReq: GoodsListBatchReq): Observable<GoodsListBatchResp> {
        return repository.getGoodsListBatch(goodsListBatchReq).applySchedulers()
    }

    /**
     * Both barcode-matching methods take a CommonMatchGoodsReq and emit a CommonMatchGoodsResp.
     * This one calls getCommonMatchGoods, while matchBarcodeToPicture calls queryCommonMatchGoods.
     */
    override fun matchBarcodePictureTaskStatus(commonMatchGoodsReq: CommonMatchGoodsReq): Observable<CommonMatchGoodsResp> {
        return repository.getCommonMatchGoods(commonMatchGoodsReq).applySchedulers()
    }

    /**
     * Passes the GoodsTagReq to repository.getTagDetail and emits the TagBean it returns.
     */
    override fun deleteGoodsTag(tagId: GoodsTagReq): Observable<TagBean> {
        return repository.getTagDetail(tagId).applySchedulers()
    }

    override fun matchBarcodeToPicture(commonMatchGoodsReq: CommonMatchGoodsReq): Observable<CommonMatchGoodsResp> {
        return repository.queryCommonMatchGoods(commonMatchGoodsReq).applySchedulers()
    }


}
