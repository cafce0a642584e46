/*
 * Declares the Retrofit endpoints of the share service that return QR code data for a company, a
 * goods list, a single goods item or an order. Each call yields an RxJava Observable wrapping
 * BaseResp around a type-specific response. Single items are fetched by GET with their id as a
 * query parameter, while the goods list is sent by POST with the request object as the body.
 */
package com.kotlin.business.ui

import com.kotlin.base.data.protocol.BaseResp
import com.kotlin.base.data.protocol.share.CompanyShareQrResp
import com.kotlin.base.data.protocol.share.GoodsShareQrResp
import com.kotlin.base.data.protocol.share.OrderShareQrResp
import com.kotlin.business.data.share.GoodsListQrcodeReq

import io.reactivex.rxjava3.core.Observable

import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.Query

/**
 * Nothing goes over the network until the returned Observable is subscribed, and every
 * subscription issues its own request.
 */
interface ShareQrcodeApi {

    /**
     * 根据companyId获取公司分享二维码
     */
    @GET("web/share-srv/v0/company/qrcode")
    fun getCompanyQrcode(@Query("companyId") companyId: String):
            Observable<BaseResp<CompanyShareQrResp>>

    /**
     * 获取商品列表分享页面所需的二维码
     */
    @POST("web/share-srv/v0/goodsList/qrcode")
    fun postGoodsListQrcode(@Body goodsListQrcodeReq: GoodsListQrcodeReq):
            Observable<BaseResp<GoodsShareQrResp>>

    /**
     * 根据Goods的Id获取商品分享页面所需的二维码信息
     */
    @GET("web/share-srv/v0/goods/qrcode")
    fun getGoodsQrcode(@Query("goodsId") goodsId: String):
            Observable<BaseResp<GoodsShareQrResp>>

    /**
     * 获取订单的二维码信息
     */
    @GET("web/share-srv/v0/order/qrcode")
    fun getOrderQrcode(@Query("orderId") orderId: String):
            Observable<BaseResp<OrderShareQrResp>>
}
