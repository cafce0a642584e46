package com.kotlin.business.respository

import com.kotlin.base.data.net.RetrofitFactory
import com.kotlin.base.data.protocol.BaseResp
import com.kotlin.base.data.protocol.share.CompanyShareQrResp
import com.kotlin.base.data.protocol.share.GoodsShareQrResp
import com.kotlin.base.data.protocol.share.OrderShareQrResp
import com.kotlin.business.data.share.GoodsListQrcodeReq
import com.kotlin.business.ui.ShareQrcodeApi
import io.reactivex.rxjava3.core.g0_2
import javax.inject.Inject

/**
 * Each call makes a new ShareQrcodeApi proxy and returns the response still inside its BaseResp
 * envelope.
 */
class ShareQrRepository @Inject constructor() {

    fun getGoodsShareQr(goodsId: String): g0_2<BaseResp<GoodsShareQrResp>> {
        return RetrofitFactory.getInstance()
            .create(ShareQrcodeApi::class.java)
            .getGoodsQrcode(goodsId)
    }

    fun getOrderShareQr(orderId: String): g0_2<BaseResp<OrderShareQrResp>> {
        return RetrofitFactory.getInstance()
            .create(ShareQrcodeApi::class.java)
            .getOrderQrcode(orderId)
    }

    /**
     * Takes a GoodsListQrcodeReq instead of a single id string, yet yields the same
     * GoodsShareQrResp as getGoodsShareQr.
     */
    fun getGoodsListShareQr(goodsListQrcodeReq: GoodsListQrcodeReq): g0_2<BaseResp<GoodsShareQrResp>> {
        return RetrofitFactory.getInstance()
            .create(ShareQrcodeApi::class.java)
            .postGoodsListQrcode(goodsListQrcodeReq)
    }

    fun getCompanyShareQr(companyId: String): g0_2<BaseResp<CompanyShareQrResp>> {
        return RetrofitFactory.getInstance()
            .create(ShareQrcodeApi::class.java)
            .getCompanyQrcode(companyId)
    }
}
