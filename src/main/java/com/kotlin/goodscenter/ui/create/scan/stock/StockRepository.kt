/*
 * Exposes each IStockApi call as an Observable passed through flatMapBaseResp, one method per
 * endpoint, with parameters forwarded unchanged. The service is created once, on first access to
 * the object, from RetrofitFactory's instance, so all callers share it.
 */
package com.kotlin.goodscenter.ui.create.scan.stock

import com.kotlin.base.data.net.RetrofitFactory
import com.kotlin.base.ext.flatMapBaseResp
import com.kotlin.goodscenter.ui.create.scan.stock.request.BindLogisticsCodeRequest
import com.kotlin.goodscenter.ui.create.scan.stock.request.DeleteCartItemsReq
import com.kotlin.goodscenter.ui.create.scan.stock.request.IdentifyLogisticsRequest
import com.kotlin.goodscenter.ui.create.scan.stock.request.SaveGoodsReq
import com.kotlin.goodscenter.ui.create.scan.stock.request.StockCartSearchReq
import com.kotlin.goodscenter.ui.create.scan.stock.request.UnBindLogisticsCodeRequest

object StockRepository {
    /**
     * This runs when the object is initialized, so RetrofitFactory must be usable before any
     * method here is first called; if this throws, the object fails to initialize.
     */
    private val mStockService: IStockApi = RetrofitFactory.getInstance().create(IStockApi::class.java)

    /**
     * Return types are inferred from flatMapBaseResp, so changing that extension changes the
     * signature of every method here.
     */
    fun getItemsByGoodsId(params: StockCartSearchReq) = mStockService
            .getItemsByGoodsId(params)
            .flatMapBaseResp()

    fun saveGoods(params: SaveGoodsReq) = mStockService
            .saveGoods(params)
            .flatMapBaseResp()

    fun deleteItems(params: DeleteCartItemsReq) = mStockService
            .deleteItems(params)
            .flatMapBaseResp()

    fun getLogisticsInfos(params: Long) = mStockService
            .getLogisticsInfos(params)
            .flatMapBaseResp()

    fun bindLogisticsCode(params: BindLogisticsCodeRequest) = mStockService
            .bindLogisticsCode(params)
            .flatMapBaseResp()

    fun unBindLogisticsCode(params: UnBindLogisticsCodeRequest) = mStockService
            .unBindLogisticsCode(params)
            .flatMapBaseResp()

    fun identifyLogistics(params: IdentifyLogisticsRequest) = mStockService
            .identifyLogistics(params)
            .flatMapBaseResp()
}
