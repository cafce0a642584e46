/*
 * Reads and saves company-level settings through one shared SettingApi proxy. The system,
 * inventory and operation settings each have a getter and a saver that pass the same path string
 * to getSettingByUrl or updateSettings. The push setting has only a getter here. Price types,
 * sale-order limits, push recipients and the amount limit config use their own SettingApi methods.
 * Every call is piped through flatMapBaseResp, so the returned Observable carries the payload type
 * rather than the API's response type.
 */
package com.kotlin.base.data.respository

import com.kotlin.base.data.net.RetrofitFactory
import com.kotlin.base.data.protocol.AmountLimitConfig
import com.kotlin.base.data.protocol.goods.PriceTypeBean
import com.kotlin.base.data.protocol.goods.PriceTypeListInfo
import com.kotlin.base.data.protocol.setting.SaveOrderLimitRequest
import com.kotlin.base.data.protocol.setting.SavePushPeopleRequest
import com.kotlin.base.data.protocol.setting.SettingInfoReq
import com.kotlin.base.data.protocol.setting.SettingOriginalInfo
import com.kotlin.base.data.protocol.setting.SystemPushPeopleResult
import com.kotlin.base.ext.flatMapBaseResp
import talrinor.api.SettingApi
import io.reactivex.rxjava3.core.Observable

/**
 * As a Kotlin object there is one instance per process. Apart from api it holds no state, so its
 * methods can be called in any order and from any caller.
 */
object CompanySettingRepository {

    /**
     * Built once when CompanySettingRepository is first touched, then shared by every call below.
     */
    val api: SettingApi = RetrofitFactory.instance.create(SettingApi::class.java)

    /**
     * 获取系设置的信息
     * @return 通过传入url来拼接版本信息，获取到网络请求的信息
     */
    fun commonGetSystemSettingInfo(): Observable<SettingOriginalInfo> = api.getSettingByUrl("web/config-srv/v0/company/system").flatMapBaseResp()

    /**
     * 获取系统盘点的及日推送的信息
     * @return 通过传入url来拼接版本信息，获取到网络请求的信息
     */
    fun commonGetInventorySettingInfo(): Observable<SettingOriginalInfo> = api.getSettingByUrl("web/config-srv/v0/company/system-inventory").flatMapBaseResp()

    /**
     * 获取系日推送的信息
     * @return 通过传入url来拼接版本信息，获取到网络请求的信息
     */
    fun commonGetPushSettingInfo(): Observable<SettingOriginalInfo> = api.getSettingByUrl("web/config-srv/v0/company/SystemPush").flatMapBaseResp()

    /**
     * 获取操作设置的信息
     * @return 通过传入url来拼接版本信息，获取到网络请求的信息
     */
    fun commonGetOperationSettingInfo(): Observable<SettingOriginalInfo> = api.getSettingByUrl("web/config-srv/v0/company/operation").flatMapBaseResp()


    /**
     * 上传系统设置信息
     * @param param 请求的json主体
     * @return 返回修改后的json主体设置信息
     */
    fun commonPostSystemSettingInfo(param: SettingInfoReq): Observable<SettingOriginalInfo> = api.updateSettings("web/config-srv/v0/company/system",param).flatMapBaseResp()


    /**
     * 上传盘点设置信息
     * @param param 请求的json主体
     * @return 返回修改后的json主体设置信息
     */
    fun commonPostInventorySettingInfo(param: SettingInfoReq): Observable<SettingOriginalInfo> = api.updateSettings("web/config-srv/v0/company/system-inventory",param).flatMapBaseResp()

    /**
     * 上传操作设置信息
     * @param param 请求的json主体
     * @return 返回修改后的json主体设置信息
     */
    fun commonPostOperationSettingInfo(param: SettingInfoReq): Observable<SettingOriginalInfo> = api.updateSettings("web/config-srv/v0/company/operation",param).flatMapBaseResp()

    /**
     * 获取价格类型列表的结果
     * @return 返回价格类型的列表
     */
    fun commonGetPriceTypedList(): Observable<PriceTypeListInfo> = api.getPriceTypeList().flatMapBaseResp()

    /**
     * Reads the sale-order limit as a PriceTypeBean. saveSaleOrderLimit returns only Any, so
     * reading the stored limit back in typed form means calling this method again after the save.
     */
    fun getSaleOrderLimit(): Observable<PriceTypeBean> = api.getSaleOrderLimit().flatMapBaseResp()

    /**
     * 保存销售限制设置
     * @param saveOrderLimitRequest 请求的json主体
     * @return 返回修改后的json主体设置信息
     */
    fun saveSaleOrderLimit(saveOrderLimitRequest: SaveOrderLimitRequest): Observable<Any> = api.saveSaleOrderLimit(saveOrderLimitRequest).flatMapBaseResp()

    /**
     * pushType is passed unchanged to SettingApi with no check here, so an empty or unknown value
     * still goes out as a request. The typed SystemPushPeopleResult comes only from this getter,
     * because savePushPeople yields Any.
     */
    fun getPushPeople(pushType: String): Observable<SystemPushPeopleResult> = api.getPushPeople(pushType).flatMapBaseResp()

    /**
     * 保存系统推送人员设置
     * @param savePushPeopleRequest 请求的json主体
     * @return 返回修改后的json主体设置信息
     */
    fun savePushPeople(savePushPeopleRequest: SavePushPeopleRequest): Observable<Any> = api.savePushPeople(savePushPeopleRequest).flatMapBaseResp()


    /**
     *全局设置, 完成全局设置和过期时间设置
     */
    fun getAmountLimitConfig(): Observable<AmountLimitConfig> = api.getOrderPriceLimit().flatMapBaseResp()
}
