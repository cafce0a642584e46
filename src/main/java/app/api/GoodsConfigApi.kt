/*
 * Declares Retrofit endpoints for goods settings, custom fields, price types, barcode
 * configuration and display settings, each returning an RxJava Observable of a BaseResp wrapper.
 * The paths have no leading slash, so Retrofit appends them to the base URL's own path rather than
 * to the host root. Most calls go to goods-srv, while the store barcode get and save pair goes to
 * config-srv. Barcode matching is split into a POST that starts the match and a GET that reads its
 * background task status, and both are typed as BarcodeCreateStatus.
 */
package app.api

import com.kotlin.base.data.protocol.BaseResp
import com.kotlin.base.data.protocol.goods.PriceTypeBean
import com.kotlin.base.data.protocol.goods.PriceTypeListInfo
import com.kotlin.base.data.protocol.setting.CustomFieidListInfo
import com.kotlin.base.data.protocol.goods.CustomField
import com.kotlin.altaria.data.protocol.BarcodeCreateStatus
import com.kotlin.altaria.data.protocol.BarcodeIndexInfo
import com.kotlin.altaria.data.protocol.BarcodeItem
import com.kotlin.altaria.data.protocol.BarcodeItemSaveReq
import com.kotlin.altaria.data.protocol.goods.FieldListReq
import com.kotlin.altaria.data.protocol.goods.GoodsConfig
import com.kotlin.altaria.data.protocol.goods.GoodsConfigReq
import com.kotlin.altaria.data.protocol.goods.GoodsDisplayConfig

import io.reactivex.rxjava3.core.Observable

import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.Query

/**
 * Retrofit builds the implementation from these annotations, and no request is sent until the
 * returned Observable is subscribed. In the price type list, both query values default to null,
 * and Retrofit leaves null query parameters out of the URL, so a call with no arguments sends
 * neither. getCustomFieldList fetches with a POST and a FieldListReq body, and updateDisplayConfig
 * types its response body as Any, so only the wrapper is read from it.
 */
interface GoodsConfigApi {

    /**
     * 获取商品设置
     */
    @GET("web/goods-srv/v1/Config/Get")
    fun getGoodsConfig(): Observable<BaseResp<GoodsConfig>>

    /**
     * 商品设置保存
     */
    @POST("web/goods-srv/v1/Config/Update")
    fun updateGoodsConfig(@Body goodsConfigReq: GoodsConfigReq): Observable<BaseResp<GoodsConfig>>

    /**
     * 自定义字段设置保存
     */
    @POST("web/goods-srv/v1/Config/SaveCustomField")
    fun saveCustomField(@Body customField: CustomField): Observable<BaseResp<CustomField>>


    /**
     * 获取自定义字段列表
     */
    @POST("web/goods-srv/v1/Config/GetCustomFieldList")
    fun getCustomFieldList(@Body params: FieldListReq): Observable<BaseResp<CustomFieidListInfo>>

    /**
     * 获取自定义字段
     */
    @GET("web/goods-srv/v1/Config/GetCustomField")
    fun getCustomField(@Query("fieldId") fieldId: Long): Observable<BaseResp<CustomField>>

    /**
     * 价格类型保存
     */
    @POST("web/goods-srv/v1/Config/SavePriceType")
    fun savePriceType(@Body priceTypeBean: PriceTypeBean): Observable<BaseResp<PriceTypeBean>>

    /**
     * 价格类型列表
     */
    @GET("web/goods-srv/v1/Config/GetPriceTypeList")
    fun commonGetPriceTypedList(@Query("showCreateItem") showCreateItem :Int? =null,
                        @Query("goodsId")goodsId:Long? = null): Observable<BaseResp<PriceTypeListInfo>>

    /**
     * 获取条码索引
     */
    @GET("web/goods-srv/v1/GoodsBarcode/GetBarcodeIndex")
    fun getBarcodeIndex(): Observable<BaseResp<BarcodeIndexInfo>>

    /**
     * 获取条码对应商品
     */
    @POST("web/goods-srv/v1/GoodsBarcode/MatchBarcodeToGoods")
    fun matchBarcodeToGoods(): Observable<BaseResp<BarcodeCreateStatus>>

    /**
     * 获取条码对应商品后台任务状态
     */
    @GET("web/goods-srv/v1/GoodsBarcode/MatchBarcodeToGoodsTaskStatus")
    fun getBarcodeMatchStatus(): Observable<BaseResp<BarcodeCreateStatus>>

    /**
     * 获取门店条码配置
     */
    @GET("web/config-srv/v0/company/barcode")
    fun getBarcode():  Observable<BaseResp<BarcodeItem>>

    /**
     * 保存门店条码配置
     */
    @POST("web/config-srv/v0/company/saveBarcode")
    fun saveBarcode(@Body req:BarcodeItemSaveReq):  Observable<BaseResp<BarcodeItem>>

    /**
     * 商品显示设置Get
     */
    @GET("web/goods-srv/v1/displayConfig/Get")
    fun getDisplayConfig(): Observable<BaseResp<GoodsDisplayConfig>>

    /**
     * 商品显示设置Update
     */
    @POST("web/goods-srv/v1/displayConfig/Update")
    fun updateDisplayConfig(@Body req:GoodsDisplayConfig): Observable<BaseResp<Any>>
}
