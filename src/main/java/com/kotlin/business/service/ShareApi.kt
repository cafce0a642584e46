/*
 * Declares the share service's calls that fetch a QR code for one goods item, an order, a company
 * or a list of goods, with each endpoint in Paths built from shareBaseUrl.
 */
package com.kotlin.business.service

import com.kotlin.base.data.protocol.share.CompanyShareQrResp
import com.kotlin.base.data.protocol.share.GoodsShareQrResp
import com.kotlin.base.data.protocol.share.OrderShareQrResp
import com.kotlin.business.data.share.GoodsListQrcodeReq

import io.reactivex.rxjava3.core.Observable

interface ShareApi {

    fun getGoodsShareQr(goodsId: String): Observable<GoodsShareQrResp>

    fun getOrderShareQr(orderId: String): Observable<OrderShareQrResp>

    fun getCompanyShareQr(companyId: String): Observable<CompanyShareQrResp>

    /**
     * Answers with the same GoodsShareQrResp type as getGoodsShareQr but takes a request object
     * instead of a single id.
     */
    fun getGoodsListShareQr(goodsListQrcodeReq: GoodsListQrcodeReq): Observable<GoodsShareQrResp>


    companion object Paths {
        const val shareBaseUrl = "web/share-srv/"
        const val goodsQrcodeUrl = "${shareBaseUrl}v0/goods/qrcode"
        const val orderQrcodeUrl = "${shareBaseUrl}v0/order/qrcode"
        const val companyQrcodeUrl = "${shareBaseUrl}v0/company/qrcode"
        const val goodsListQrcodeUrl = "${shareBaseUrl}v0/goodsList/qrcode"
    }
}
