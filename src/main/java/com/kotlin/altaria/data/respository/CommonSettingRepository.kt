/*
 * Exposes settings calls as RxJava streams: price types, upload tokens, the cashier link and the
 * goods display config. Three api interfaces are built once from RetrofitFactory and kept for the
 * object's life. Each method forwards to one of them and passes the result through
 * applySchedulers, which also changes the element type: GoodsConfigApi.commonGetPriceTypedList
 * yields BaseResp<PriceTypeListInfo> in SettingRepository, but getPriceTypes here returns plain
 * PriceTypeListInfo.
 */
package com.kotlin.altaria.data.respository

import com.kotlin.base.data.net.RetrofitFactory
import com.kotlin.base.data.protocol.goods.PriceTypeListInfo
import com.kotlin.base.data.protocol.upload.UploadTokenResult
import com.kotlin.business.data.pay.CashUrlResponse
import com.kotlin.altaria.data.protocol.goods.GoodsDisplayConfig

import app.api.GoodsConfigApi
import app.api2.MerchantApi
import talrinor.api.StockApi

import io.reactivex.rxjava3.core.Observable

import com.kotlin.base.ext.applySchedulers

import retrofit2.http.Body

object CommonSettingRepository {
    /**
     * Created when the object is first used, since a Kotlin object is initialised then; every
     * later call reuses the same instance.
     */
    private val api = RetrofitFactory.getInstance().create(GoodsConfigApi::class.java)
    private val uploadApi = RetrofitFactory.getInstance().create(StockApi::class.java)
    private val payApi = RetrofitFactory.getInstance().create(MerchantApi::class.java)


    /**
     * Both arguments default to null and are passed by name, so a caller may set either one alone.
     */
    fun getPriceTypes(showCreateItem: Int? = null, goodsId: Long? = null):  Observable<PriceTypeListInfo>{
        return api.commonGetPriceTypedList(
            showCreateItem = showCreateItem,
            goodsId = goodsId,
        ).applySchedulers()
    }

    fun getUploadToken(fileType: String): Observable<UploadTokenResult>{
        return uploadApi.assumeUploadRole(fileType).applySchedulers()
    }
    /**获取收银台链接 */
    fun getCashUrl(): Observable<CashUrlResponse> {
        return payApi.getCashUrl().applySchedulers()
    }

    fun getGoodsDisplayConfig(): Observable<GoodsDisplayConfig> {
        return api.getDisplayConfig().applySchedulers()
    }

    fun saveGoodsDisplayConfig(@Body req:GoodsDisplayConfig): Observable<Any> {
        return api.updateDisplayConfig(req).applySchedulers()
    }
}
