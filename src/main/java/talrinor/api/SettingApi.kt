/*
 * Declares the Retrofit endpoints that read and save company settings, price types, order amount
 * limits, sale-order limits and push recipients. Each method returns a cold RxJava Observable: the
 * HTTP call runs only when something subscribes, and the body is decoded into BaseResp. The two
 * settings methods take their whole target through an Url argument, so the caller chooses the
 * endpoint. The fixed paths differ in how they resolve: paths that start with a slash resolve from
 * the host root, and the others resolve under the base URL's path.
 */
package talrinor.api

import com.kotlin.base.data.protocol.AmountLimitConfig
import com.kotlin.base.data.protocol.BaseResp
import com.kotlin.base.data.protocol.goods.PriceTypeBean
import com.kotlin.base.data.protocol.goods.PriceTypeListInfo
import com.kotlin.base.data.protocol.setting.SaveOrderLimitRequest
import com.kotlin.base.data.protocol.setting.SavePushPeopleRequest
import com.kotlin.base.data.protocol.setting.SettingInfoReq
import com.kotlin.base.data.protocol.setting.SettingOriginalInfo
import com.kotlin.base.data.protocol.setting.SystemPushPeopleResult

import io.reactivex.rxjava3.core.Observable

import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.Query
import retrofit2.http.Url

interface SettingApi {
    @GET
    fun getSettingByUrl(@Url url:String): Observable<BaseResp<SettingOriginalInfo>>

    /**
     * Posts SettingInfoReq as the request body to the URL the caller gives. It expects the reply
     * in the same SettingOriginalInfo shape that getSettingByUrl returns.
     */
    @POST
    fun updateSettings(@Url url:String,@Body  param: SettingInfoReq): Observable<BaseResp<SettingOriginalInfo>>

    /**
     * 获取价格类型列表
     */
    @GET("web/goods-srv/v1/Config/GetPriceTypeList")
    fun getPriceTypeList(): Observable<BaseResp<PriceTypeListInfo>>

    /**
     * 获取系统设置-销售订单-金额配置
     */
    @GET("web/order-srv/v1/common/SystemOrderPriceLimit")
    fun getOrderPriceLimit(): Observable<BaseResp<AmountLimitConfig>>

    /**
     * 获取系统销售单限制配置
     */
    @GET("/web/config-srv/v0/company/SystemSaleOrderLimit")
    fun getSaleOrderLimit(): Observable<BaseResp<PriceTypeBean>>

    /**
     * 保存系统销售单限制配置
     */
    @POST("/web/config-srv/v0/company/SaveSystemSaleOrderLimit")
    fun saveSaleOrderLimit(@Body  saveOrderLimitRequest: SaveOrderLimitRequest): Observable<BaseResp<Any>>

    /**
     * 获取系统推送人
     */
    @GET("/web/config-srv/v0/company/SystemPushPeople")
    fun getPushPeople( @Query("pushType") pushType: String): Observable<BaseResp<SystemPushPeopleResult>>

    /**
     * 保存系统推送人
     */
    @POST("/web/config-srv/v0/company/SaveSystemPushPeople")
    fun savePushPeople(@Body  savePushPeopleRequest: SavePushPeopleRequest): Observable<BaseResp<Any>>
}
