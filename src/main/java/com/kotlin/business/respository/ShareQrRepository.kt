/*
 * Requests share QR codes from ShareQrcodeApi for a goods item, an order, a goods list or a
 * company. Each method creates the API client through RetrofitFactory on every call and hands back
 * the raw Observable of BaseResp. Threading and unwrapping are left to the caller, and single
 * items go by string id.
 */
package com.kotlin.business.respository

import com.kotlin.base.data.net.RetrofitFactory
import com.kotlin.base.data.protocol.BaseResp
import com.kotlin.base.data.protocol.share.CompanyShareQrResp
import com.kotlin.base.data.protocol.share.GoodsShareQrResp
import com.kotlin.base.data.protocol.share.OrderShareQrResp
import com.kotlin.business.data.share.GoodsListQrcodeReq
import com.kotlin.business.ui.ShareQrcodeApi
import io.reactivex.rxjava3.core.Observable
import javax.inject.Inject

class ShareQrRepository @Inject constructor() {

    fun getGoodsShareQr(goodsId: String): Observable<BaseResp<GoodsShareQrResp>> {
        return RetrofitFactory.getInstance()
            .create(ShareQrcodeApi::class.java)
            .getGoodsQrcode(goodsId)
    }

    fun getOrderShareQr(orderId: String): Observable<BaseResp<OrderShareQrResp>> {
        return RetrofitFactory.getInstance()
            .create(ShareQrcodeApi::class.java)
            .getOrderQrcode(orderId)
    }

    /**
     * Unlike the id-based calls, the goods list goes as a posted request body, yet the reply is
     * the same GoodsShareQrResp as a single goods share.
     */
    fun getGoodsListShareQr(goodsListQrcodeReq: GoodsListQrcodeReq): Observable<BaseResp<GoodsShareQrResp>> {
        return RetrofitFactory.getInstance()
            .create(ShareQrcodeApi::class.java)
            .postGoodsListQrcode(goodsListQrcodeReq)
    }

    fun getCompanyShareQr(companyId: String): Observable<BaseResp<CompanyShareQrResp>> {
        return RetrofitFactory.getInstance()
            .create(ShareQrcodeApi::class.java)
            .getCompanyQrcode(companyId)
    }
}
