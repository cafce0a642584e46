/*
 * Serves goods lookups by barcode, by single detail request, by full detail request and as lists,
 * forwarding each request object unchanged to the injected GoodsDetailRepository and returning its
 * Observable after applySchedulers. The class implements GoodsSearchService, and nothing here
 * checks or alters a request.
 */
package app.service.impl

import com.kotlin.base.data.protocol.BarCodeReq
import com.kotlin.base.data.protocol.goods.detail.GoodsDetailAllReq
import com.kotlin.base.data.protocol.goods.detail.GoodsDetailBean
import com.kotlin.base.data.protocol.goods.detail.GoodsDetailBeanListInfo
import com.kotlin.base.data.protocol.goods.detail.GoodsDetailBeanListReq
import com.kotlin.base.data.protocol.goods.detail.GoodsDetailBeanReq
import com.kotlin.base.ext.applySchedulers
import com.kotlin.business.respository.GoodsDetailRepository
import com.kotlin.business.service.GoodsSearchService

import io.reactivex.rxjava3.core.Observable

import javax.inject.Inject

class GoodsDetailServiceImpl @Inject constructor() : GoodsSearchService {


    @Inject
    lateinit var repository: GoodsDetailRepository


    /**
     * Emits the same GoodsDetailBeanListInfo type as getGoodsDetailList, so one result handler can
     * serve both barcode and list lookups.
     */
    override fun getGoodsListByBarcode(barCodeReq: BarCodeReq): Observable<GoodsDetailBeanListInfo> {
        return repository.getGoodsListByBarcode(barCodeReq).applySchedulers()
    }

    override fun getGoodsDetail(goodsDetailBeanReq: GoodsDetailBeanReq): Observable<GoodsDetailBean> {
        return repository.getGoodsDetail(goodsDetailBeanReq).applySchedulers()
    }

    /**
     * Emits the same GoodsDetailBean as getGoodsDetail, but sends a GoodsDetailAllReq instead of a
     * GoodsDetailBeanReq.
     */
    override fun getGoodsDetailAll(req: GoodsDetailAllReq): Observable<GoodsDetailBean> {
        return repository.getGoodsDetailAll(req).applySchedulers()
    }

    override fun getGoodsDetailList(goodsDetailBeanListReq: GoodsDetailBeanListReq): Observable<GoodsDetailBeanListInfo> {
        return repository.getGoodsDetailList(goodsDetailBeanListReq).applySchedulers()
    }
}
