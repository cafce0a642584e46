/*
 * Requests a share QR code for a goods list through ShareQrcodeApi and pipes the response through
 * flatMapBaseResp.
 */
package com.kotlin.marketing.data.respository

import com.kotlin.base.data.net.RetrofitFactory
import com.kotlin.base.ext.flatMapBaseResp
import com.kotlin.business.data.share.GoodsListQrcodeReq
import com.kotlin.business.ui.ShareQrcodeApi

object GoodsShareRepository {

    /**
     * Created once, when the object is first accessed, and reused by every later request.
     */
    val api = RetrofitFactory.getInstance().create(ShareQrcodeApi::class.java)


    fun requestGoodsShareQr(goodsListQrcodeReq:GoodsListQrcodeReq) = api.postGoodsListQrcode(goodsListQrcodeReq).flatMapBaseResp()
}
