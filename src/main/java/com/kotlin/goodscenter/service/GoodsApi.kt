/*
 * Declares the goods calls: creating and saving goods, updating purchase cost and reading its
 * records, batch updates and sale-state changes, order-lock checks, batch lookup, recent units,
 * tag deletion, and barcode-to-picture matching with a status query. Each method returns an RxJava
 * 3 Observable of its response bean. saveGoodsToUrl and commonGoodsUpdate take the endpoint as a
 * url argument instead of a fixed path, so one signature can serve whichever endpoint the caller
 * picks. batchUpdateGoods and changeGoodsSaleState share both their request and result types.
 */
package com.kotlin.goodscenter.service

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
import com.kotlin.goodscenter.data.protocol.CommonMatchGoodsReq
import com.kotlin.goodscenter.data.protocol.CommonMatchGoodsResp
import com.kotlin.goodscenter.data.protocol.GoodsBatchUpdateReq
import com.kotlin.goodscenter.data.protocol.GoodsCostListInfo
import com.kotlin.goodscenter.data.protocol.GoodsCostLogListReq
import com.kotlin.goodscenter.data.protocol.GoodsCostUpdateReq

import io.reactivex.rxjava3.core.Observable

/**
 * 商品操作的api.
 */
interface GoodsApi {

    /**
     * Every constant here is BASE_PATH plus a v1 suffix, grouped under Goods, General,
     * GoodsResource or GoodsSku. For example, UNIT_HISTORY_PATH resolves to
     * "web/goods-srv/v1/General/UnitHistory". Because they are const, the strings are joined at
     * compile time and can be used as annotation arguments. Changing BASE_PATH shifts every path
     * at once; changing a suffix affects only its own constant.
     */
    companion object {

        //基础目录
        const val BASE_PATH = "web/goods-srv/"
        //保存商品
        const val SAVE_PATH = BASE_PATH + "v1/Goods/Save"
        //新版本保存商品
        const val CREATE_PATH = BASE_PATH + "v1/Goods/Create"
        //更新进价
        const val UPDATE_COST_PATH = BASE_PATH + "v1/Goods/UpdateCost"
        //保存商品图纸
        const val SAVE_GOODS_RESOURCE_PATH = BASE_PATH + "v1/Goods/SaveGoodsResource"
        //删除商品
        const val DELETE_PATH = BASE_PATH + "v1/Goods/Delete"
        //批量修改商品
        const val BATCH_UPDATE_PATH = BASE_PATH + "v1/Goods/BatchUpdate"
        //批量删除商品
        const val BATCH_DELETE_PATH = BASE_PATH + "v1/Goods/BatchDelete"
        //检验商品锁定
        const val CHECK_GOODS_ORDER_STATE_PATH = BASE_PATH + "v1/Goods/CheckGoodsOrderState"
        //改变商品销售状态
        const val CHANGE_GOODS_SALE_STATE_PATH = BASE_PATH + "v1/Goods/ChangeGoodsSaleState"
        //商品通用删除标签
        const val DELETE_TAG_PATH = BASE_PATH + "v1/General/DeleteTag"
        //进价记录
        const val COST_LOG_PATH = BASE_PATH + "v1/Goods/CostLog"
        //最近填写单位记录
        const val UNIT_HISTORY_PATH = BASE_PATH + "v1/General/UnitHistory"
        //图纸匹配任务状态查询
        const val MATCH_BARCODE_PICTURE_TASK_STATUS_PATH = BASE_PATH + "v1/GoodsResource/MatchBarcodePictureTaskStatus"
        //图纸匹配任务
        const val MATCH_BARCODE_TO_PICTURE_PATH = BASE_PATH + "v1/GoodsResource/MatchBarcodeToPicture"
        //改变SKU状态
        const val CHANGE_SKU_SHELVES_STATUS_PATH = BASE_PATH + "v1/GoodsSku/ChangeSkuShelvesStatus"
    }

    /**
     * Takes a GoodsCostLogListReq and yields GoodsCostListInfo. By contrast, updateGoodsCost, the
     * cost-writing call, returns the goods as GoodsEditBean rather than a cost-record list.
     */
    fun listGoodsCostLog(goodsCostLogListReq: GoodsCostLogListReq): Observable<GoodsCostListInfo>

    /**
     * 保存商品
     */
    fun saveGoodsToUrl(url: String, goodsBean: GoodsEditBean): Observable<GoodsEditBean>

    /**
     * 检验商品锁定
     */
    fun checkGoodsOrderState(checkGoodsOrderStateReq: CheckGoodsOrderStateReq): Observable<GoodsListBatchResp>

    /**
     * 保存商品
     */
    fun createGoods(goodsBean: GoodsEditBean): Observable<GoodsEditBean>

    /**
     * 保存商品图纸
     */
    fun saveGoodsResource(goodsBean: GoodsEditBean): Observable<GoodsEditBean>

    /**
     * 更新进价
     */
    fun updateGoodsCost(goodsCostUpdateReq: GoodsCostUpdateReq): Observable<GoodsEditBean>

    /**
     * 批量修改商品信息
     * 删除商品/变更商品状态
     */
    fun batchUpdateGoods(goodsBatchUpdateReq: GoodsBatchUpdateReq): Observable<GoodsDetailBean>

    /**
     * 获取最近使用单位集合
     */
    fun getUnitGroups(): Observable<GoodsUnitGroupInfo>


    /**
     * 更新拣货位置 or 更新排序
     */
    fun commonGoodsUpdate(url:String,commonGoodsUpdateReq: CommonGoodsUpdateReq): Observable<CommonGoodsUpdateResp>

    /**
     * 改变商品状态
     */
    fun changeGoodsSaleState(goodsBatchUpdateReq: GoodsBatchUpdateReq): Observable<GoodsDetailBean>

    /**
     * 批量获取商品
     */
    fun listGoodsBatch(goodsListBatchReq: GoodsListBatchReq): Observable<GoodsListBatchResp>

    /**
     * 图纸匹配任务状态查询
     */
    fun matchBarcodePictureTaskStatus(commonMatchGoodsReq: CommonMatchGoodsReq): Observable<CommonMatchGoodsResp>

    /**
     * 删除标签
     */
    fun deleteGoodsTag(tagId: GoodsTagReq): Observable<TagBean>

    /**
     * 图纸匹配
     */
    fun matchBarcodeToPicture(commonMatchGoodsReq: CommonMatchGoodsReq): Observable<CommonMatchGoodsResp>
}
