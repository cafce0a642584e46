/*
 * Declares goods search calls that match GoodsDetailRepository's request types but return bodies
 * without the BaseResp wrapper. The path constants span two services: getGoodsPath sits under
 * search-srv and the other three under goods-srv.
 */
package com.kotlin.business.service

import com.kotlin.base.data.protocol.BarCodeReq
import com.kotlin.base.data.protocol.goods.detail.GoodsDetailAllReq
import com.kotlin.base.data.protocol.goods.detail.GoodsDetailBean
import com.kotlin.base.data.protocol.goods.detail.GoodsDetailBeanListInfo
import com.kotlin.base.data.protocol.goods.detail.GoodsDetailBeanListReq
import com.kotlin.base.data.protocol.goods.detail.GoodsDetailBeanReq
import io.reactivex.rxjava3.core.Observable

interface GoodsSearchService {
    companion object GoodsSearchServiceCompanion{
        const val searchBasePath = "web/search-srv/"
        const val goodsBasePath = "web/goods-srv/"
        /**
         * SearchGoods is the only v2 path, so searchGoodsPath resolves to
         * web/goods-srv/v2/search/SearchGoods.
         */
        const val searchGoodsPath = "${goodsBasePath}v2/search/SearchGoods"
        const val getGoodsPath = "${searchBasePath}v1/search/GetGoods"
        const val orderDetailInfoPath = "${goodsBasePath}v1/search/OrderDetailInfo"
        const val goodsExistByBarcodePath = "${goodsBasePath}v1/search/GoodsExistByBarcode"
    }

    /**
     * Yields GoodsDetailBeanListInfo rather than a single GoodsDetailBean.
     */
    fun getGoodsListByBarcode(barCodeReq: BarCodeReq): Observable<GoodsDetailBeanListInfo>

    fun getGoodsDetail(goodsDetailBeanReq: GoodsDetailBeanReq): Observable<GoodsDetailBean>

    fun getGoodsDetailAll(req: GoodsDetailAllReq): Observable<GoodsDetailBean>

    fun getGoodsDetailList(goodsDetailBeanListReq: GoodsDetailBeanListReq): Observable<GoodsDetailBeanListInfo>
}
