/*
 * Supplies share QR data for a company, a single goods item, a goods list and an order by
 * forwarding each id or request to the injected ShareQrRepository and returning its Observable
 * after applySchedulers. Ids are plain Strings and are passed on without checks, so an empty id
 * reaches the repository as it is.
 */
package app.service.impl

import com.kotlin.base.data.protocol.share.CompanyShareQrResp
import com.kotlin.base.data.protocol.share.GoodsShareQrResp
import com.kotlin.base.data.protocol.share.OrderShareQrResp
import com.kotlin.base.ext.applySchedulers
import com.kotlin.business.data.share.GoodsListQrcodeReq
import com.kotlin.business.respository.ShareQrRepository
import com.kotlin.business.service.ShareApi

import io.reactivex.rxjava3.core.Observable

import javax.inject.Inject

class ShareQrServiceImpl @Inject constructor() : ShareApi{

    /**
     * Injected after construction; reading this lateinit field before then throws.
     */
    @Inject
    lateinit var repository: ShareQrRepository


    override fun getCompanyShareQr(companyId: String): Observable<CompanyShareQrResp> {
        return repository.getCompanyShareQr(companyId).applySchedulers()
    }

    override fun getGoodsShareQr(goodsId: String): Observable<GoodsShareQrResp> {
        return repository.getGoodsShareQr(goodsId).applySchedulers()
    }

    /**
     * Emits GoodsShareQrResp, the same type as getGoodsShareQr, so one handler can serve both
     * single-goods and goods-list shares.
     */
    override fun getGoodsListShareQr(goodsListQrcodeReq: GoodsListQrcodeReq): Observable<GoodsShareQrResp> {
        return repository.getGoodsListShareQr(goodsListQrcodeReq).applySchedulers()
    }

    override fun getOrderShareQr(orderId: String): Observable<OrderShareQrResp> {
        return repository.getOrderShareQr(orderId).applySchedulers()
    }

}
