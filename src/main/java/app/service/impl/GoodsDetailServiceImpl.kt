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

import io.reactivex.rxjava3.core.g0_2

import javax.inject.Inject

/**
 * Implements GoodsSearchService by forwarding each request object unchanged to
 * GoodsDetailRepository and appending applySchedulers. The class holds no state besides the
 * repository.
 */
class GoodsDetailServiceImpl @Inject constructor() : GoodsSearchService {


    /**
     * Filled by member injection. Any call before injection throws
     * UninitializedPropertyAccessException.
     */
    @Inject
    lateinit var repository: GoodsDetailRepository


    /**
     * Barcode lookup and list queries share GoodsDetailBeanListInfo as their result type.
     */
    override fun getGoodsListByBarcode(barCodeReq: BarCodeReq): g0_2<GoodsDetailBeanListInfo> {
        return repository.getGoodsListByBarcode(barCodeReq).applySchedulers()
    }

    override fun getGoodsDetail(goodsDetailBeanReq: GoodsDetailBeanReq): g0_2<GoodsDetailBean> {
        return repository.getGoodsDetail(goodsDetailBeanReq).applySchedulers()
    }

    override fun getGoodsDetailAll(req: GoodsDetailAllReq): g0_2<GoodsDetailBean> {
        return repository.getGoodsDetailAll(req).applySchedulers()
    }

    override fun getGoodsDetailList(goodsDetailBeanListReq: GoodsDetailBeanListReq): g0_2<GoodsDetailBeanListInfo> {
        return repository.getGoodsDetailList(goodsDetailBeanListReq).applySchedulers()
    }
}
