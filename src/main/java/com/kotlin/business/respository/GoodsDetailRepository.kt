/*
 * Reaches goods lookups through the GoodsSearchApi network interface. Each method builds a fresh
 * client with RetrofitFactory.getInstance().create and returns the API call's Observable
 * untouched, adding no threading, mapping or error handling. Results stay wrapped in BaseResp, so
 * callers must unwrap and check them. The class holds no state, so its methods can be called in
 * any order.
 */
package com.kotlin.business.respository

import app.api2.GoodsSearchApi
import com.kotlin.base.data.net.RetrofitFactory
import com.kotlin.base.data.protocol.BarCodeReq
import com.kotlin.base.data.protocol.BaseResp
import com.kotlin.base.data.protocol.goods.detail.GoodsDetailAllReq
import com.kotlin.base.data.protocol.goods.detail.GoodsDetailBean
import com.kotlin.base.data.protocol.goods.detail.GoodsDetailBeanListInfo
import com.kotlin.base.data.protocol.goods.detail.GoodsDetailBeanListReq
import com.kotlin.base.data.protocol.goods.detail.GoodsDetailBeanReq
import io.reactivex.rxjava3.core.Observable
import javax.inject.Inject

/**
 * desc   : 商品相关
 */
class GoodsDetailRepository @Inject constructor(){

    fun getGoodsDetail(goodsDetailBeanReq: GoodsDetailBeanReq): Observable<BaseResp<GoodsDetailBean>> {
        return RetrofitFactory.getInstance()
            .create(GoodsSearchApi::class.java)
            .getGoods(goodsDetailBeanReq)
    }

    /**
     * Sends the GoodsDetailAllReq through the API's getOrderDetail, yet yields the same
     * BaseResp<GoodsDetailBean> shape as getGoodsDetail.
     */
    fun getGoodsDetailAll(req: GoodsDetailAllReq): Observable<BaseResp<GoodsDetailBean>> {
        return RetrofitFactory.getInstance()
            .create(GoodsSearchApi::class.java)
            .getOrderDetail(req)
    }

    fun getGoodsDetailList(goodsDetailBeanListReq: GoodsDetailBeanListReq): Observable<BaseResp<GoodsDetailBeanListInfo>> {
        return RetrofitFactory.getInstance()
            .create(GoodsSearchApi::class.java)
            .searchGoods(goodsDetailBeanListReq)
    }

    fun getGoodsListByBarcode(barCodeReq: BarCodeReq): Observable<BaseResp<GoodsDetailBeanListInfo>> {
        return RetrofitFactory.getInstance()
            .create(GoodsSearchApi::class.java)
            .searchGoodsByBarcode(barCodeReq)
    }

}
